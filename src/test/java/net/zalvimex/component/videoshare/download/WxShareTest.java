/*
 * Covers the download package's WxShare, which hands the fetch to the system DownloadManager. Each
 * test calls the module and takes the request it enqueued from the shadow manager.
 * HostsExample.completeDownload then plays the download service, and the test checks the toast,
 * the shared URI and that receivers are cleaned up.
 */
package net.zalvimex.component.videoshare.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import net.zalvimex.component.videoshare.HostsExample;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxShareTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Activity page = HostsExample.page(true);

    /** Calls the module as the engine does and hands back the request it enqueued last. */
    private ShadowDownloadManager.ShadowRequest share(String path) throws Exception {
        UZWebView webView = new UZWebView(page);
        new WxShare(webView).jsmethod_systemsharevideo(new UZModuleContext(webView,
                "{\"imgUrl\":\"" + server.url(path) + "\",\"sharetype\":1}", null));
        ShadowDownloadManager downloads = shadowOf(page.getSystemService(DownloadManager.class));
        // getRequest takes an id; size minus one is the newest request because ids run 0, 1, 2 in
        // enqueue order.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    @Test
    public void completedDownloadIsShared() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        ShadowDownloadManager.ShadowRequest request = share("/clip.mp4");
        assertEquals(server.url("/clip.mp4").toString(), request.getUri().toString());
        // The request should target a file named after the URL's last segment, in DownloadUtils'
        // folder.
        assertEquals(new File(DownloadUtils.getDownloadDir(page), "clip.mp4").getPath(), request.getDestination().getPath());

        HostsExample.completeDownload(request, 0);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        // The shared stream is expected to be the download's content URI built from its id, not a
        // file URI.
        assertEquals(Uri.parse("content://downloads/all_downloads/0"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void laterDownloadsLeaveAnEarlierOneReportedOnce() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        server.enqueue(new MockResponse().setBody("other"));
        HostsExample.completeDownload(share("/clip.mp4"), 0);
        HostsExample.completeDownload(share("/other.mp4"), 1);

        // getNextStartedActivity consumes the most recently started intent, so the second
        // download's share comes out first. A third call finding nothing shows the first download
        // was shared only once.
        assertEquals(Uri.parse("content://downloads/all_downloads/1"), shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.parse("content://downloads/all_downloads/0"), shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(shadowOf(page).getNextStartedActivity());
        // No receiver is left registered once every download has been reported.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void failedDownloadSharesNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        HostsExample.completeDownload(share("/missing.mp4"), 0);

        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download is expected to close the progress dialog as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
