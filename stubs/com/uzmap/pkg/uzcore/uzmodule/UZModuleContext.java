// Stand-in for the APICloud engine's context of one JavaScript call: the page's JSON arguments,
// and the page's callback that success hands the result to.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
    private final UZWebView webView;
    private final JSONObject arguments;
    private final ValueCallback<JSONObject> callback;

    public UZModuleContext(UZWebView webView, String arguments, ValueCallback<JSONObject> callback) throws JSONException {
        this.webView = webView;
        this.arguments = new JSONObject(arguments);
        this.callback = callback;
    }

    public String optString(String name) {
        return arguments.optString(name);
    }

    public int optInt(String name) {
        return arguments.optInt(name);
    }

    public Context getContext() {
        return webView.getContext();
    }

    /**
     * delete is ignored in this stub, unlike the engine, which drops the page's callback when it
     * is true.
     */
    public void success(JSONObject result, boolean delete) {
        callback.onReceiveValue(result);
    }
}
