/*
 * Receives WeChat OpenSDK callbacks and turns them into app-level signals. onCreate and
 * onNewIntent hand the current intent to the SDK, which calls back onReq or onResp on this
 * instance. Requests are relayed by starting EntranceActivity, either with the raw intent extras
 * or with a JSON string under wx_arguments. Responses are rebroadcast under the action
 * <package>.weixinshare with their result fields. Each forwarded request and each response ends
 * with finish(), so the activity lasts for one callback.
 */
package com.nordanix.huitun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Set in onCreate and reused by onNewIntent, so later intents reach the same SDK handle and
     * handler.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim", "=========onCreate============");
        String appId = Util.getAppId(getApplicationContext());
        this.api = WXAPIFactory.createWXAPI(this, appId, false);
        // handleIntent reads the SDK payload from the intent and calls onReq or onResp on this
        // activity.
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
        // setIntent matters because goToGetMsg copies extras from getIntent(); without it the
        // launch intent's extras would be forwarded instead.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Tim", "=========onReq============");
        try {
            // A null request returns without finish(), leaving the activity open.
            if (req == null) {
                return;
            }
            // Get-message requests are forwarded to EntranceActivity with the current intent's extras
            // rather than parsed here.
            if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
                goToGetMsg();
                return;
            }
            Log.e("Tim", "=========req is not null ============");
            // Every request type other than get-message is handled as a show-message request.
            ShowMessageFromWX.Req showreq = (ShowMessageFromWX.Req) req;
            if (showreq == null) {
                return;
            }
            Log.e("Tim", "=========showReq is not null ============");
            WXMediaMessage wxMsg = showreq.message;
            // Assumes the message body is a WXAppExtendObject; any other media type throws, as a
            // request of another type does at the cast above, and the activity closes.
            WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
            String extInfo = obj.extInfo;
            JSONObject result = new JSONObject();
            // Example: an extInfo of page=1 gives {"app_params":"page=1"}; the same object goes to
            // the callback and, serialized, to EntranceActivity.
            result.put("app_params", extInfo);
            // The callback is optional; when it is null, the result still reaches EntranceActivity
            // through startMyActivity.
            if (UzWx.miniToApp != null) {
                UzWx.miniToApp.success(result, false);
            }
            startMyActivity(result);
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Copies all extras of the current intent onto a new EntranceActivity intent, then closes this
     * activity.
     */
    private void goToGetMsg() {
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * NEW_TASK with SINGLE_TOP lets an EntranceActivity already at the top of its task take
     * wx_arguments through onNewIntent instead of stacking a second instance; the caller finishes
     * this activity.
     */
    private void startMyActivity(JSONObject result) {
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wx_arguments", result.toString());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Tim", "=========onResp============");
        // errCode, type and msg are always set; extra fields are added only for auth, mini-program
        // launch and subscribe-message responses.
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            intent.putExtra("code", authResp.code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg;
            intent.putExtra("extMsg", extraData);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId);
            intent.putExtra("reserved", subscribeMsgResp.reserved);
            intent.putExtra("scene", subscribeMsgResp.scene);
        }
        // Receivers match this package-prefixed action; for a package named a.b it is
        // a.b.weixinshare.
        intent.setAction(getPackageName() + ".weixinshare");
        sendBroadcast(intent);
        // The switch only logs the outcome and does not change what was broadcast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        finish();
    }
}
