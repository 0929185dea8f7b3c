/*
 * Runs two entry points driven by system properties, so a run can reproduce a call without a
 * device. engine() calls systemsharevideo on either WxShare with the args property, then prints
 * toasts, saved files and the started intent. wechat() builds the WeChat answer chosen by the
 * answer property, hands it to the matching entry activity, then prints broadcasts, the started
 * intent and whether the activity finished. The public static helpers are shared with the tests:
 * page() sets the permission before the module runs, and completeDownload and idleUntil drive the
 * main looper so queued callbacks run.
 */
package net.zalvimex.component.videoshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.nordanix.huitun.wxapi.WXEntryActivity;
import com.nordanix.huitun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import net.zalvimex.component.videoshare.okhttp.DonwloadSaveVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the hosts that load this code. {@link #engine} is the APICloud engine calling
 * systemsharevideo, {@link #wechat} the WeChat app answering the app's activities. Run as the
 * README shows; the tests use its helpers to join the code the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsExample {

    @Test
    public void engine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted unless the property permission is exactly no.
        Activity page = page(!"no".equals(System.getProperty("permission")));
        UZWebView webView = new UZWebView(page);
        // The JSON arguments come from the args property, defaulting to an empty object. No result
        // callback is given, so output shows only as toasts, files and started intents.
        UZModuleContext call = new UZModuleContext(webView, System.getProperty("args", "{}"), null);
        // module=download selects the DownloadManager variant; any other value selects the default
        // package's WxShare.
        if ("download".equals(System.getProperty("module"))) {
            new net.zalvimex.component.videoshare.download.WxShare(webView).jsmethod_systemsharevideo(call);
            printToast();
            ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
            // The shadow download manager only records requests, and nothing is fetched unless
            // completeDownload plays the system service. Here the id is 0, the id of the first
            // request.
            if (downloads.getRequestCount() > 0) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
                System.out.println("download request: " + request.getUri() + " -> " + request.getDestination());
                completeDownload(request, 0);
            }
        } else {
            new WxShare(webView).jsmethod_systemsharevideo(call);
            // Waits, ten seconds at most, until the latest dialog is closed or none was ever
            // shown, so the download and its main-thread callbacks get time to finish.
            idleUntil(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog == null || !dialog.isShowing();
            });
        }
        printToast();
        File[] saved = DonwloadSaveVideo.getDownloadDir(page).listFiles();
        for (File file : saved) {
            System.out.println("saved: " + file + " (" + file.length() + " bytes)");
        }
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started.
        Intent started = shadowOf(page).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getComponent().flattenToShortString() + " action "
                    + started.getAction() + " type " + started.getType() + " stream "
                    + started.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void wechat() throws Exception {
        String value = System.getProperty("value", "");
        Class<? extends Activity> entry = WXEntryActivity.class;
        Bundle message = new Bundle();
        // The answer property selects the message, defaulting to auth. The value property fills
        // its one variable field.
        switch (System.getProperty("answer", "auth")) {
            case "auth":
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = value;
                auth.toBundle(message);
                break;
            case "mini":
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = value;
                mini.toBundle(message);
                break;
            case "subscribe":
                ShowMessageFromWX.Req subscribe = showMessage("");
                // Here value supplies the rest of the query, for example
                // openid=o1&template_id=t1&scene=1000&action=confirm.
                subscribe.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=0&" + value;
                subscribe.toBundle(message);
                break;
            case "getmsg":
                GetMessageFromWX.Req get = new GetMessageFromWX.Req();
                get.username = value;
                get.toBundle(message);
                break;
            case "showmsg":
                showMessage(value).toBundle(message);
                break;
            case "pay":
                PayResp pay = new PayResp();
                // value must be an integer error code, or parseInt throws NumberFormatException.
                // Pay answers go to the pay entry activity.
                pay.errCode = Integer.parseInt(value);
                pay.toBundle(message);
                entry = WXPayEntryActivity.class;
                break;
            default:
                throw new IllegalArgumentException("answer: auth, mini, subscribe, getmsg, showmsg or pay");
        }
        Activity page = page(false);
        // The hook is set before the entry activity starts, so a forwarded show-message request is
        // printed as soon as the callback receives it.
        UzWx.miniToApp = new UZModuleContext(new UZWebView(page), "{}",
                result -> System.out.println("miniToApp received: " + result));
        Activity activity = Robolectric.buildActivity(entry, wechatIntent(message)).setup().get();
        // Every broadcast the application recorded during this run, in the order sent.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast.getAction() + " " + extras(broadcast));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getComponent().flattenToShortString() + " " + extras(started));
        }
        System.out.println("finished: " + activity.isFinishing());
    }

    /** The engine's page, with the storage permission granted as the user would, or not. */
    public static Activity page(boolean storagePermission) {
        // Granting is process-wide on the shadow application. Passing false leaves earlier grants
        // in place instead of revoking them.
        if (storagePermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(EntranceActivity.class).setup().get();
    }

    /** A show-message request whose app message carries extInfo, as WeChat sends it. */
    public static ShowMessageFromWX.Req showMessage(String extInfo) {
        WXAppExtendObject app = new WXAppExtendObject();
        app.extInfo = extInfo;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(app);
        return req;
    }

    /** The intent WeChat starts an entry activity with: the message and its checksum. */
    public static Intent wechatIntent(Bundle message) {
        String content = "wechat answer";
        // The answer's own fields go in first; the extras added after are the envelope around
        // them.
        Intent intent = new Intent().putExtras(message);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 1);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // Takes the same content, version 1 and package values as the extras above, so keep them
        // in step when editing.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        return intent;
    }

    /** Plays the system's download service: fetches the request's file, then reports it complete. */
    public static void completeDownload(ShadowDownloadManager.ShadowRequest request, long id) {
        // Fetches the URI recorded in the request, which in the tests is the mock web server. The
        // copy replaces any file already at the destination path.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            // Any failure, including an HTTP error status that openStream raises as an
            // IOException, marks the request failed. The completion broadcast below is still sent.
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        // The id must match the request's enqueue id. The tests pass 0 for the first request and 1
        // for the second.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Receivers run on the main looper; idling it delivers the broadcast before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep and a main-looper idle: the sleep lets background
        // threads post work, and the idle runs it. On timeout it returns quietly without failing.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printToast() {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder("{");
        // Sorting the keys keeps the printed order stable; an intent without extras prints as { }.
        for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
            text.append(' ').append(key).append('=').append(extras.get(key));
        }
        return text.append(" }").toString();
    }
}
