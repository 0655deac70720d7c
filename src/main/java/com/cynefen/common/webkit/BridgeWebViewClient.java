package com.cynefen.common.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BridgeWebViewClient extends WebViewClient {

    private BridgeWebView bridge;

    public BridgeWebViewClient(BridgeWebView bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (url.startsWith("yy://return/")) {
            bridge.handleResponse(url);
            return true;
        } else if (url.startsWith("yy://")) {
            bridge.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 为了兼容7.0以上的版本
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The framework calls this overload only from API 24, so it repeats the String version's
        // routing there and otherwise defers to the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String url = request.getUrl().toString();
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (url.startsWith("yy://return/")) {
                bridge.handleResponse(url);
                return true;
            } else if (url.startsWith("yy://")) {
                bridge.flushMessageQueue();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // javascript: URLs are skipped so that injected scripts don't count as a page start.
        if (!url.startsWith("javascript:")) {
            bridge.pageStarted = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The connect script runs before the bridge file is injected. If the bridge object isn't
        // there yet, it waits for the WebViewJavascriptBridgeReady event, then calls init and an
        // optional page-defined bridgeReady.
        if (StringUtils.hasAsset("WebViewJavascriptBridge.js")) {
            view.loadUrl("javascript:function connectWebViewJavascriptBridge(callback){if(window.WebViewJavascriptBridge)\n{callback(WebViewJavascriptBridge)}else{document.addEventListener('WebViewJavascriptBridgeReady',function()\n{callback(WebViewJavascriptBridge)},false)}}connectWebViewJavascriptBridge(function(bridge){ try {bridge.init();typeof bridgeReady==='function'&&bridgeReady()}catch(exception){if (typeof console != 'undefined') {  console.log('WebViewJavascriptBridge: WARNING: javascript init threw.', exception); }}})");
            ScriptInjector.inject(view, "WebViewJavascriptBridge.js");
        }
        // Startup messages are dispatched once, in list order, and the list is then set to null so
        // a later page finish doesn't send them again.
        if (bridge.getStartupMessage() != null) {
            for (BridgeMessage m : bridge.getStartupMessage()) {
                bridge.dispatchMessage(m);
            }
            bridge.setStartupMessage(null);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
