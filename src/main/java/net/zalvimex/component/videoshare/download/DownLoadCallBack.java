/*
 * Result contract for downloads: one failure hook, plus success overloads taking a Bitmap or a
 * Uri.
 */
package net.zalvimex.component.videoshare.download;

import android.graphics.Bitmap;
import android.net.Uri;

public interface DownLoadCallBack {
    void onDownLoadFailed();

    void onDownLoadSuccess(Bitmap bitmap);

    void onDownLoadSuccess(Uri uri);
}
