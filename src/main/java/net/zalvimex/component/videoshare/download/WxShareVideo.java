/*
 * Builds explicit intents aimed at WeChat's own activities and starts them from the given context:
 * one passes a video stream to WeChat's share screen, the other opens WeChat's launcher screen.
 */
package net.zalvimex.component.videoshare.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded video to WeChat's share screen, or opens WeChat.
 */
public class WxShareVideo {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void throughIntentShareWXVideo(Context context, File videoFile) {
        // Wraps the file as a file: URI, so the intent carries the path itself rather than a
        // content URI.
        throughIntentShareWXVideo(context, Uri.fromFile(videoFile));
    }

    public static void throughIntentShareWXVideo(Context context, Uri videoUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The component makes the intent explicit, so no chooser appears; if WeChat isn't
        // installed, startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        context.startActivity(intent);
    }

    public static void startWeChat(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI"));
        context.startActivity(intent);
    }
}
