// Stand-in for the APICloud WeChat pay module's helper: the same configured app id as uzWx's.
package com.uzmap.pkg.uzmodules.uzWxPay;

public class Util extends com.uzmap.pkg.uzmodules.uzWx.utils.Util {
}
