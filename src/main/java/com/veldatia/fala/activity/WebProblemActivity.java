/*
 * Shows a page at a given URL in a BridgeWebView. Callers open it through start, which puts the
 * URL under EXTRA_URL, and setupWebView reads that extra back after configuring the view. The back
 * icon simply finishes the activity.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.veldatia.fala.R;

public class WebProblemActivity extends BaseActivity {

    private ImageView backView;
    private BridgeWebView webView;

    private static final String EXTRA_URL = "url";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_web_problem;
    }

    /**
     * Convenience launcher; a URL passed here is the only source of the page this screen loads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebProblemActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        backView = (ImageView) findViewById(R.id.back_ico);
        webView = (BridgeWebView) findViewById(R.id.webView);
        onAddClick();
        setupWebView();

    }

    private void onAddClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupWebView() {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Renders the web view on a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // setMixedContentMode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page may not load HTTP subresources; they are blocked instead of loaded.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Without the extra nothing is loaded and the web view stays blank.
        if (getIntent().hasExtra(EXTRA_URL)) {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }

    }
}
