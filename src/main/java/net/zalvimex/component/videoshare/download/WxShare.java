package net.zalvimex.component.videoshare.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;

public class WxShare extends UZModule {
    private String shareImageUrl;
    private int sharetype;

    public WxShare(UZWebView webView) {
        super(webView);
    }

    /**
     * Same entry as the other WxShare, but this one downloads through DownloadUtils and shares by
     * Uri.
     */
    public void jsmethod_systemsharevideo(UZModuleContext moduleContext) {
        if (!TextUtils.isEmpty(moduleContext.optString("imgUrl"))) {
            this.shareImageUrl = moduleContext.optString("imgUrl");
            this.sharetype = moduleContext.optInt("sharetype");
            if (Build.VERSION.SDK_INT >= 23) {
                checkAndRequestPermission(moduleContext.getContext(), this.shareImageUrl, this.sharetype);
            } else {
                DownLoad(moduleContext.getContext(), this.sharetype, this.shareImageUrl);
            }
        } else {
            // A missing or empty imgUrl only shows a toast; nothing is downloaded.
            Toast.makeText(this.mContext, "图片链接不能为空", 0).show();
        }
    }

    /**
     * Only the Uri success path acts; a failed download ends silently after DownloadUtils' own
     * toast.
     */
    private void DownLoad(final Context context, final int sharetype, String shareImageUrl) {
        new DownloadUtils(context, shareImageUrl, new DownLoadCallBack() {

            @Override // net.zalvimex.component.videoshare.download.DownLoadCallBack
            public void onDownLoadFailed() {
            }

            @Override // net.zalvimex.component.videoshare.download.DownLoadCallBack
            public void onDownLoadSuccess(Uri uri) {
                // sharetype 1 shares the downloaded video, 2 only opens WeChat, any other value
                // does nothing.
                if (sharetype == 1) {
                    WxShareVideo.throughIntentShareWXVideo(context, uri);
                } else if (sharetype == 2) {
                    WxShareVideo.startWeChat(context);
                }
            }

            @Override // net.zalvimex.component.videoshare.download.DownLoadCallBack
            public void onDownLoadSuccess(Bitmap bitmap) {
            }
        });
    }

    @TargetApi(23)
    private void checkAndRequestPermission(Context context, String shareImageUrl, int sharetype) {
        new ArrayList<>();
        if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            DownLoad(context, sharetype, shareImageUrl);
        } else {
            Toast.makeText(context, "请打开读写手机存储权限", 0).show();
        }
    }
}
