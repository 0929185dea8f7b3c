/*
 * A script-callable module that downloads a video through DownloadUtils and passes the result to
 * WxShareVideo. jsmethod_systemsharevideo rejects an empty imgUrl, checks the storage permission
 * on API 23 and above, then constructs DownloadUtils, which starts the download itself. The
 * callback's Uri overload picks the action from sharetype.
 */
package net.zalvimex.component.videoshare.download;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class WxShare extends UZModule {
    private String shareImageUrl;
    private int sharetype;

    public WxShare(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_systemsharevideo(UZModuleContext moduleContext) {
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
        // The DownloadUtils instance is not stored; its registered receiver keeps it reachable
        // until the download completes.
        new DownloadUtils(context, shareImageUrl, new DownLoadCallBack() {

            @Override
            public void onDownLoadFailed() {
            }

            @Override
            public void onDownLoadSuccess(Uri uri) {
                // sharetype 1 passes the download's Uri to throughIntentShareWXVideo, 2 calls
                // startWeChat without it, and other values leave the file unused.
                if (sharetype == 1) {
                    WxShareVideo.throughIntentShareWXVideo(context, uri);
                } else if (sharetype == 2) {
                    WxShareVideo.startWeChat(context);
                }
            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(Context context, String shareImageUrl, int sharetype) {
        // Only checks the permission; when it is missing, a toast is shown and no download starts.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownLoad(context, sharetype, shareImageUrl);
        } else {
            Toast.makeText(context, "请打开读写手机存储权限", Toast.LENGTH_SHORT).show();
        }
    }
}
