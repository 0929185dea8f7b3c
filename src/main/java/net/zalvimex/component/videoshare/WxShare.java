/*
 * A script-callable module that downloads a video from a URL and passes the resulting file on to
 * WxShareVideo. jsmethod_systemsharevideo reads imgUrl and sharetype, checks the storage
 * permission on API 23 and above, then starts the download through DonwloadSaveVideo. The callback
 * picks the action from sharetype.
 */
package net.zalvimex.component.videoshare;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import net.zalvimex.component.videoshare.download.WxShareVideo;
import net.zalvimex.component.videoshare.okhttp.DonwloadSaveVideo;
import net.zalvimex.component.videoshare.okhttp.DownLoadCallBack;

public class WxShare extends UZModule {
    private String shareImageUrl;
    private int sharetype;

    public WxShare(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_systemsharevideo(UZModuleContext moduleContext) {
        // An empty imgUrl shows a toast on the module's context and starts nothing.
        if (!TextUtils.isEmpty(moduleContext.optString("imgUrl"))) {
            this.shareImageUrl = moduleContext.optString("imgUrl");
            this.sharetype = moduleContext.optInt("sharetype");
            // Runtime permission checks exist from API 23; older versions download directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission(moduleContext.getContext(), this.shareImageUrl, this.sharetype);
            } else {
                DownLoad(moduleContext.getContext(), this.sharetype, this.shareImageUrl);
            }
        } else {
            Toast.makeText(this.mContext, "图片链接不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void DownLoad(final Context context, final int sharetype, String shareImageUrl) {
        // Of the callback's overloads only the File one acts; String and Bitmap successes and
        // failures are ignored.
        new DonwloadSaveVideo().donwloadVideo(context, shareImageUrl, new DownLoadCallBack() {

            @Override
            public void onDownLoadSuccess(File videoFile) {
                // sharetype 1 passes the file to throughIntentShareWXVideo, 2 calls startWeChat
                // without the file, and other values leave the file unused.
                if (sharetype == 1) {
                    WxShareVideo.throughIntentShareWXVideo(context, videoFile);
                } else if (sharetype == 2) {
                    WxShareVideo.startWeChat(context);
                }
            }

            @Override
            public void onDownLoadSuccess(String path) {
            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
            }

            @Override
            public void onDownLoadFailed() {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(Context context, String shareImageUrl, int sharetype) {
        // Only checks the permission: when it is missing, a toast is shown and nothing downloads,
        // with no request dialog.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownLoad(context, sharetype, shareImageUrl);
        } else {
            Toast.makeText(context, "请打开读写手机存储权限", Toast.LENGTH_SHORT).show();
        }
    }
}
