/*
 * Starts the WeChat entry activities with intents shaped by HostsExample.wechatIntent and checks
 * how they react. Responses become application broadcasts, read back through the newest recorded
 * broadcast. Incoming requests start the entrance page, read back through the activity the entry
 * started.
 */
package com.nordanix.huitun.wxapi;

import static net.zalvimex.component.videoshare.HostsExample.showMessage;
import static net.zalvimex.component.videoshare.HostsExample.wechatIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatAnswersTest {

    /**
     * setup() drives the activity through create and resume, so the intent has been handled before
     * the activity is returned.
     */
    private static Activity start(Class<? extends Activity> entry, Bundle message) {
        return Robolectric.buildActivity(entry, wechatIntent(message)).setup().get();
    }

    /**
     * toBundle writes the response's fields as extras, the form in which wechatIntent delivers
     * them.
     */
    private static Bundle bundleOf(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts pile up over a whole test, so only the newest belongs to the latest start. An
        // empty list makes get throw.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void responsesAreBroadcast() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "auth-code";
        auth.errCode = -4;
        // isFinishing shows that the entry activity closes itself after handling a response.
        assertTrue(start(WXEntryActivity.class, bundleOf(auth)).isFinishing());
        Intent sent = lastBroadcast();
        assertEquals("com.nordanix.huitun.weixinshare", sent.getAction());
        assertEquals(-4, sent.getIntExtra("errCode", 0));
        // The type extra tells the kinds of answer apart: 1 for this auth response, 19 for the
        // mini-program response and 18 for the subscribe message below.
        assertEquals(1, sent.getIntExtra("type", 0));
        assertEquals("auth-code", sent.getStringExtra("code"));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "{\"from\":\"mini\"}";
        start(WXEntryActivity.class, bundleOf(mini));
        assertEquals(19, lastBroadcast().getIntExtra("type", 0));
        assertEquals(mini.extMsg, lastBroadcast().getStringExtra("extMsg"));

        ShowMessageFromWX.Req subscribe = showMessage("");
        subscribe.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=0"
                + "&openid=o1&template_id=t1&scene=1000&action=confirm&reserved=r1";
        Bundle message = new Bundle();
        subscribe.toBundle(message);
        start(WXEntryActivity.class, message);
        sent = lastBroadcast();
        assertEquals(18, sent.getIntExtra("type", 0));
        assertEquals("t1", sent.getStringExtra("templateId"));
        assertEquals("confirm", sent.getStringExtra("action"));
        assertEquals("o1", sent.getStringExtra("openId"));
        assertEquals("r1", sent.getStringExtra("reserved"));
        assertEquals(1000, sent.getIntExtra("scene", 0));
    }

    @Test
    public void requestsGoToTheEntrance() throws Exception {
        Activity page = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        JSONObject[] received = new JSONObject[1];
        // Sets the static miniToApp hook before the entry starts; its callback keeps whatever JSON
        // it is handed, so the check can cover both the started page and the script side.
        UzWx.miniToApp = new UZModuleContext(new UZWebView(page), "{}", result -> received[0] = result);
        Bundle message = new Bundle();
        showMessage("page=home").toBundle(message);
        Intent started = shadowOf(start(WXEntryActivity.class, message)).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // The extInfo reaches the entrance inside the JSON string extra wx_arguments, under
        // app_params.
        assertEquals("page=home", new JSONObject(started.getStringExtra("wx_arguments")).getString("app_params"));
        assertEquals("page=home", received[0].getString("app_params"));

        message = new Bundle();
        new GetMessageFromWX.Req().toBundle(message);
        started = shadowOf(start(WXEntryActivity.class, message)).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // A get-message request is forwarded with its command type, 3, in the extra
        // _wxapi_command_type.
        assertEquals(3, started.getIntExtra("_wxapi_command_type", 0));
    }

    @Test
    public void payResultIsBroadcast() {
        PayResp pay = new PayResp();
        pay.errCode = -2;
        // Pay answers go to the separate pay entry activity and come back under their own
        // broadcast action.
        start(WXPayEntryActivity.class, bundleOf(pay));
        assertEquals("com.nordanix.huitun.weixinpay", lastBroadcast().getAction());
        assertEquals(-2, lastBroadcast().getIntExtra("errCode", 0));
    }
}
