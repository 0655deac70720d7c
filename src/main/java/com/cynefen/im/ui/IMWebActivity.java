/*
 * Opens one URL, from the EXTRA_DATA_URL extra, in a WebView with JavaScript enabled, page-width
 * layout and zoom off. The WebView is paused and resumed with the activity. Back goes through the
 * page history before closing.
 */
package com.cynefen.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cynefen.im.R;

public class IMWebActivity extends FragmentActivity {
    public static final String URL_KEY = "EXTRA_DATA_URL";

    private View    backView;
    private TextView        titleView;
    private WebView         webView;
    private String          url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Without the extra, url stays null when passed to loadUrl.
        if (intent.hasExtra(URL_KEY)) {
            url = intent.getStringExtra(URL_KEY);
        }
        setContentView(R.layout.moduleim_activity_web);
        initViews();
        // Settings and clients are applied before loadUrl so the first page already uses them.
        configureWebView();
        webView.loadUrl(url);
    }

    private void initViews() {
        this.backView = this.findViewById(R.id.back_iv);
        this.titleView = (TextView) this.findViewById(R.id.title_tv);
        this.webView = (WebView) this.findViewById(R.id.answer_wv);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        //设置使WebView能够执行javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A default WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView's own pause and resume follow the activity lifecycle.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 使WebView能够回到上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // With no page history left, back falls through to the default handling, which closes the
        // activity.
        return super.onKeyDown(keyCode, event);
    }
}
