// Stand-in for JsBridge's BridgeWebView: a WebView that gives each page a
// window.WebViewJavascriptBridge whose callHandler(name, data, callback) reaches the Java
// handler registered under that name; the handler's answer goes back to the page's callback.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** The Java object the page's script posts its messages to. */
    private static final String NATIVE = "JsBridgeNative";

    /** Defines window.WebViewJavascriptBridge in the page and fires WebViewJavascriptBridgeReady. */
    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},seq=0;"
            + "window.WebViewJavascriptBridge={init:function(){},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(typeof cb==='function'){var id='cb_'+(++seq)+'_'+Date.now();cbs[id]=cb;m.callbackId=id;}"
            + NATIVE + ".send(JSON.stringify(m));},"
            + "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Receiver(), NATIVE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(SCRIPT, null);
            }
        });
    }

    /** Keeps the handler that messages naming handlerName are given to. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Hands one message from the page ({handlerName, data, callbackId}) to its handler. */
    private void dispatch(String json) {
        final String name;
        final String data;
        final String callbackId;
        try {
            JSONObject m = new JSONObject(json);
            name = m.optString("handlerName");
            data = m.isNull("data") ? null : m.optString("data");
            callbackId = m.isNull("callbackId") ? null : m.optString("callbackId");
        } catch (JSONException e) {
            return;
        }
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        handler.handler(data, response -> {
            if (callbackId != null) {
                main.post(() -> evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._reply("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(response) + ")", null));
            }
        });
    }

    /** Receives the page's messages on the WebView's binder thread and dispatches them on the UI thread. */
    private class Receiver {

        @JavascriptInterface
        public void send(final String json) {
            main.post(() -> dispatch(json));
        }
    }
}
