// Stand-in for the APICloud engine's launcher Activity, which hosts the app's pages.
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
