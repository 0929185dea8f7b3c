package net.zalvimex.component.videoshare.okhttp;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 下载回跳接口
 */

public interface DownLoadCallBack {
    //String数据返回
    void onDownLoadSuccess(String str);
    //Bitmap返回
    void onDownLoadSuccess(Bitmap bitmap);
    //File返回
    void onDownLoadSuccess(File file);
    //返回失败
    void onDownLoadFailed();
}
