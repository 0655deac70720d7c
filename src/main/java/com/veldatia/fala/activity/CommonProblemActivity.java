/*
 * Shows a help page in a bridge web view, loading the FAQ URL from a configuration object kept in
 * preferences under "configure_key". A back icon closes the screen and a feedback label opens
 * FeedbackActivity. The page can call the "openUrl" bridge handler, which opens WebProblemActivity
 * with whatever data the page passes.
 */
package com.veldatia.fala.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import app.news.BaseActivity;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cynefen.common.util.PrefUtils;
import com.veldatia.fala.R;

import model.VideoConfig;

public class CommonProblemActivity extends BaseActivity {
    private ImageView backIcon;
    private BridgeWebView webView;
    private TextView feedbackText;
    private String url;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_common_problem;
    }

    @Override
    protected void initView() {
        backIcon = (ImageView) findViewById(R.id.back_ico);
        webView = (BridgeWebView) findViewById(R.id.webView);
        feedbackText = (TextView) findViewById(R.id.feedback_tv);
        setListeners();
        initWebView();
    }

    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.start(CommonProblemActivity.this);
            }
        });
    }

    private void initWebView() {
        // A new VideoConfig is given as the default value for this preferences lookup.
        VideoConfig config = PrefUtils.getObject("configure_key", VideoConfig.class, new VideoConfig());
        url = config.getH5Faq();
        WebSettings settings = webView.getSettings();
        // Wide viewport together with overview mode lays the page out at its declared viewport
        // width and starts it zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // setMixedContentMode exists only from API 21, hence the version check; NEVER_ALLOW stops
        // a secure page from loading insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The page's string is passed unchanged as the target for WebProblemActivity, and the
        // callback function is never invoked, so the page gets no reply.
        webView.registerHandler("openUrl",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                WebProblemActivity.start(CommonProblemActivity.this,data);
            }
        });
        // The handler is registered before loading so that it is already in place when the page
        // starts making bridge calls.
        webView.loadUrl(url);
    }

}
