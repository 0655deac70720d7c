package com.cynefen.common.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A WebView that exchanges messages with the page's WebViewJavascriptBridge (assets/
 * WebViewJavascriptBridge.js).
 * <p>
 * Page to app: the page queues its messages and loads yy://__QUEUE_MESSAGE__/; the app then runs
 * WebViewJavascriptBridge._fetchQueue(), and the page answers with
 * yy://return/_fetchQueue/&lt;JSON array of messages&gt;, which BridgeWebViewClient hands to
 * handleResponse. A message with a responseId answers a callHandler of the app; any other goes to
 * the handler it names (or the default handler), whose reply is sent back with the message's
 * callbackId as responseId.
 * <p>
 * App to page: each message goes to WebViewJavascriptBridge._handleMessageFromNative as JSON.
 * Messages queued before the first page has finished loading are kept in the startup list and
 * sent by BridgeWebViewClient.onPageFinished.
 */
public class BridgeWebView extends WebView {

    private static final String RETURN_PREFIX = "yy://return/";
    private static final String FETCH_QUEUE = "_fetchQueue";
    private static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s_%s";

    /**
     * Set by BridgeWebViewClient once a page (not a javascript: URL) starts loading.
     */
    public boolean pageStarted = false;

    private final Map<String, ResponseCallback> responseCallbacks = new HashMap<>();
    private final Map<String, MessageHandler> messageHandlers = new HashMap<>();
    private MessageHandler defaultHandler = new DefaultMessageHandler();
    private List<BridgeMessage> startupMessage = new ArrayList<>();
    private Map<String, String> headers;
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public List<BridgeMessage> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<BridgeMessage> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /**
     * Sent with every page URL this view loads. The map is kept, not copied, so later changes go
     * with later loads.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void loadUrl(String url) {
        if (headers != null && !headers.isEmpty() && url != null && !url.startsWith("javascript:")) {
            super.loadUrl(url, headers);
        } else {
            super.loadUrl(url);
        }
    }

    public void setDefaultHandler(MessageHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler handlerName with data; callback, if given, receives its reply.
     */
    public void callHandler(String handlerName, String data, ResponseCallback callback) {
        BridgeMessage m = new BridgeMessage();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }
        if (callback != null) {
            String callbackId = String.format(CALLBACK_ID_FORMAT, ++uniqueId, SystemClock.uptimeMillis());
            responseCallbacks.put(callbackId, callback);
            m.setCallbackId(callbackId);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        queueMessage(m);
    }

    private void queueMessage(BridgeMessage m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Hands one message to the page now.
     */
    public void dispatchMessage(BridgeMessage m) {
        String json = m.toJson();
        if (json == null) return;
        runScript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");");
    }

    /**
     * Asks the page for its queued messages; they come back through handleResponse.
     */
    public void flushMessageQueue() {
        runScript("WebViewJavascriptBridge._fetchQueue();");
    }

    /**
     * Takes a decoded yy://return/&lt;name&gt;/&lt;data&gt; URL from the page.
     */
    public void handleResponse(String url) {
        if (url == null || !url.startsWith(RETURN_PREFIX)) return;
        String rest = url.substring(RETURN_PREFIX.length());
        int slash = rest.indexOf('/');
        String name = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? "" : rest.substring(slash + 1);
        if (FETCH_QUEUE.equals(name)) {
            handleQueue(data);
        }
    }

    private void handleQueue(String data) {
        if (TextUtils.isEmpty(data)) return;
        for (BridgeMessage m : BridgeMessage.fromJsonArray(data)) {
            String responseId = m.getResponseId();
            if (!TextUtils.isEmpty(responseId)) {
                ResponseCallback callback = responseCallbacks.remove(responseId);
                if (callback != null) {
                    callback.onResponse(m.getResponseData());
                }
                continue;
            }
            final String callbackId = m.getCallbackId();
            ResponseCallback reply;
            if (!TextUtils.isEmpty(callbackId)) {
                reply = responseData -> {
                    BridgeMessage response = new BridgeMessage();
                    response.setResponseId(callbackId);
                    response.setResponseData(responseData);
                    queueMessage(response);
                };
            } else {
                reply = responseData -> {
                };
            }
            MessageHandler handler = TextUtils.isEmpty(m.getHandlerName())
                    ? defaultHandler : messageHandlers.get(m.getHandlerName());
            if (handler != null) {
                handler.handle(m.getData(), reply);
            }
        }
    }

    /**
     * Runs script in the page on the UI thread, whichever thread asks.
     */
    private void runScript(final String script) {
        Runnable run = () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(script, null);
            } else {
                super.loadUrl("javascript:" + script);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            post(run);
        }
    }
}
