/*
 * Calls the default package's WxShare against a MockWebServer with imgUrl and sharetype, then
 * waits for the progress dialog to close. It checks the saved file, the dialog and its view, the
 * toasts, and the intent started from the page.
 */
package net.zalvimex.component.videoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;

import net.zalvimex.component.videoshare.okhttp.DonwloadSaveVideo;
import net.zalvimex.component.videoshare.progress.ProgressDialogs;
import net.zalvimex.component.videoshare.progress.RoundProgressBar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxShareTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Field initialisers run for each test instance, so every test gets a fresh page with the
     * permission granted.
     */
    private final Activity page = HostsExample.page(true);

    private void share(String imgUrl, int sharetype) throws Exception {
        UZWebView webView = new UZWebView(page);
        new WxShare(webView).jsmethod_systemsharevideo(new UZModuleContext(webView,
                "{\"imgUrl\":\"" + imgUrl + "\",\"sharetype\":" + sharetype + "}", null));
        // getLatestDialog must be non-null here, so this helper only suits calls that get as far
        // as showing the dialog.
        HostsExample.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadsThenSharesTheVideo() throws Exception {
        // Larger than one read buffer; the single nonzero byte lets the byte comparison catch
        // misplaced data.
        byte[] video = new byte[100000];
        video[7] = 7;
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        share(server.url("/clips/clip.mp4").toString(), 1);

        // The file is expected to be named after the URL's last path segment.
        File saved = new File(DonwloadSaveVideo.getDownloadDir(page), "clip.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialogs);
        assertTrue(dialog.findViewById(R.id.progress_bar) instanceof RoundProgressBar);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries a file: URI of the saved file, not a content URI.
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharetypeTwoOpensWeChat() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        // sharetype 2 expects the launcher intent instead of a share, after the same download and
        // wait.
        share(server.url("/clip.mp4").toString(), 2);

        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
    }

    @Test
    public void urlNameWithoutDotIsSavedWhole() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        // A last segment without a dot is expected to be saved under its whole name, with nothing
        // added.
        share(server.url("/clips/clip").toString(), 1);

        File saved = new File(DonwloadSaveVideo.getDownloadDir(page), "clip");
        assertEquals("video", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(Uri.fromFile(saved), shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedDownloadToastsAndSharesNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        share(server.url("/missing.mp4").toString(), 1);

        // The failing status code is expected in the toast text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void refusesWithoutUrlOrPermission() throws Exception {
        UZWebView webView = new UZWebView(page);
        // Without imgUrl the call should stop at a toast before any dialog, so share() can't be
        // used here: it needs a dialog to wait for.
        new WxShare(webView).jsmethod_systemsharevideo(new UZModuleContext(webView, "{\"sharetype\":1}", null));
        assertEquals("图片链接不能为空", ShadowToast.getTextOfLatestToast());

        // The permission is revoked after the page was built, so the check has to happen at call
        // time. No dialog and zero server requests show the call stopped before downloading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new WxShare(webView).jsmethod_systemsharevideo(new UZModuleContext(webView,
                "{\"imgUrl\":\"" + server.url("/clip.mp4") + "\",\"sharetype\":1}", null));
        assertEquals("请打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.getRequestCount());
    }
}
