/*
 * Shows the user protocol page in a WebView. The URL comes from a VideoConfig stored in
 * preferences under "configure_key", and NetworkUtils.USER_AGENT_SUFFIX is appended to the default
 * user agent. Wide viewport with overview mode makes the page fit the screen width.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.recycler.NetworkUtils;

import com.cynefen.common.util.PrefUtils;
import com.veldatia.fala.R;

import model.VideoConfig;

public class UserProtocolActivity extends BaseActivity {

    private ImageView backView;
    private WebView webView;


    @Override
    protected int getLayoutResID() {
        return R.layout.activity_user_protocol;
    }

    @Override
    protected void initView() {
        backView = (ImageView) findViewById(R.id.back_ico);
        webView = (WebView) findViewById(R.id.webview);
        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // Appends the suffix after "; " to whatever user agent the WebView already has, so the
        // original string is kept.
        webView.getSettings().setUserAgentString(defaultUserAgent+"; "+ NetworkUtils.USER_AGENT_SUFFIX);
        loadProtocol();
        onAddClick();
    }

    private void onAddClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadProtocol() {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // When nothing is stored under the key, a fresh VideoConfig is used, so getUserProtocol
        // then returns that object's default.
        VideoConfig mVideoConfig = PrefUtils.getObject("configure_key",
                VideoConfig.class, new VideoConfig());

        webView.loadUrl(mVideoConfig.getUserProtocol());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any load in progress and detaches child views before destroy, after which the
        // field is nulled so no later use touches the destroyed view.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
