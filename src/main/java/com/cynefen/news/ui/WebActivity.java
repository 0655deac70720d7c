/*
 * Screen that shows one web page, given by the url and title extras, in a BridgeWebView with
 * device, app version and, when logged in, bearer token headers. Page scripts reach native code
 * through bridge handlers: login, refreshToken, shareMessage, copy2Clipboard and activity. Login
 * and refreshToken send replies only while the last finished page is on the host the screen opened
 * with. Requests that need another activity (login, file choice) keep their pending callback in a
 * field, and onActivityResult, routed by request code, answers that callback and clears it. Back
 * presses step through web history before leaving.
 */
package com.cynefen.news.ui;

import app.news.BaseActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.ServiceHolder;
import app.recycler.DisplayUtils;
import app.recycler.NetworkUtils;
import app.recycler.ToastUtils;
import widget.ShareDialog;

import butterknife.Bind;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.cynefen.common.network.ApiClient;
import com.cynefen.common.webkit.BridgeWebView;
import com.cynefen.common.webkit.BridgeWebViewClient;
import com.cynefen.common.webkit.DefaultMessageHandler;
import com.cynefen.common.webkit.MessageHandler;
import com.cynefen.common.webkit.ProgressWebChromeClient;
import com.cynefen.common.webkit.ResponseCallback;
import com.cynefen.news.R;
import com.cynefen.news.netsdk.common.DeviceIdUtils;
import com.cynefen.shortvideo.util.VideoNavigator;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.SystemInfo;
import com.veldatia.fala.activity.FalaLoginActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/app/webActivity")
public class WebActivity extends BaseActivity {

    /**
     * Result code that onActivityResult treats the same as RESULT_CANCELED for a login request,
     * answering the page with an empty token.
     */
    private static final int RESULT_CANCEL_CODE = 89;

    /**
     * Request codes 1001, 100 and 2 are all different, so onActivityResult can tell login, modern
     * file chooser and legacy file chooser results apart.
     */
    private final int loginRequestCode = 1001; //request from login
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.title)
    TextView mTitleTV;
    @Bind(R.id.webView)
    BridgeWebView mWebView;

    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * Filled from the intent extras by readIntentExtras; both stay null when the extra is absent.
     */
    private String pageTitle;
    private String pageUrl;
    /**
     * Last non-javascript URL reported by onPageFinished; isOpenedSite compares its host with
     * pageUrl's.
     */
    private String finishedPageUrl;
    private String pendingText;

    public static final int FILE_CHOOSER_REQUEST_CODE = 100;
    /**
     * Pending callbacks for the Lollipop and later file chooser (array of URIs) and for the legacy
     * image chooser (one URI). Each is answered once in onActivityResult and then cleared.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadCallback;
    private static final int FILE_REQUEST_CODE = 2;
    /**
     * Single pending reply for a login or refreshToken request; a later request replaces it before
     * the earlier one is answered.
     */
    private ResponseCallback bridgeCallback;

    private static final String BUNDLE_KEY = "bundle";

    /**
     * Request headers handed to the web view; a successful login adds or replaces the
     * Authorization entry.
     */
    private Map<String, String> headers = new HashMap<>();
    private static final String URL_KEY = "url";
    private static final String TITLE_KEY = "title";
    private static final String RECORD_VIDEO_KEY = "record_video";
    private static final String ORIGIN_AD_ID_KEY = "origin_ad_id";

    private static final String FROM_NOTIFICATION_KEY = "from_notification";

    private Gson gson = new Gson();

    VideoNavigator videoNavigator;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // Order matters: headers are filled before setHeaders, the extras are read before loadUrl
        // needs pageUrl, and the bridge handlers and clients are installed right after the load
        // starts.
        fillHeaders();
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        readIntentExtras();

        mWebView.setHeaders(headers);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        String setting = mWebView.getSettings().getUserAgentString();
        // Appends the app's own suffix to the stock user agent, separated by "; ".
        mWebView.getSettings().setUserAgentString(setting + "; " + NetworkUtils.USER_AGENT_SUFFIX);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not pull in plain HTTP resources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.loadUrl(pageUrl);
        setupWebView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check guards a resume that happens before the view is bound.
        if (mWebView != null) mWebView.onResume();
    }

    @SuppressWarnings("ObsoleteSdkInt")
    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onPause() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
        super.onPause();
    }

    private void readIntentExtras() {

        Intent intent = getIntent();
        if (intent.hasExtra(TITLE_KEY))
            pageTitle = intent.getStringExtra(TITLE_KEY);
        if (intent.hasExtra(URL_KEY))
            pageUrl = intent.getStringExtra(URL_KEY);

        DisplayUtils.setFont(mTitleTV, DisplayUtils.FONT_BOLD_PATH, Typeface.BOLD);
        mTitleTV.setText(pageTitle);
    }

    private void fillHeaders() {
        // Device and app identity headers go with every request; Authorization is added only when
        // the user service reports a login.
        headers.put("udid", DeviceIdUtils.getUdid(this));
        headers.put("UniqueId", DeviceIdUtils.getDeviceId(this));
        headers.put("AndroidId", SystemInfo.getAndroidId(this));
        headers.put("TelephoneDeviceId", SystemInfo.getDeviceId(this));
        headers.put("sv", AndroidUtils.getVersionName(getBaseContext()));
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn())
            headers.put("Authorization", "Bearer " + ServiceHolder.INSTANCE.getUserService().getToken());
    }

    private boolean isFeatureEnabled() {
        return false;
    }

    private void setupWebView() {
        mWebView.setDefaultHandler(new DefaultMessageHandler());
        registerJsHandlers();
        mWebView.setWebChromeClient(new ProgressWebChromeClient(mProgressBar) {


            protected void openImageChooser(ValueCallback uploadMsg, String acceptType) {
                uploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_REQUEST_CODE);

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser that is still open gets answered with null first, because the WebView
                // expects each file chooser callback to receive exactly one value.
                if (WebActivity.this.filePathCallback != null) {
                    WebActivity.this.filePathCallback.onReceiveValue(null);
                    WebActivity.this.filePathCallback = null;
                }
                WebActivity.this.filePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    WebActivity.this.filePathCallback = null;
                    // With no app able to handle the chooser intent, the callback is dropped and
                    // false tells the WebView that no chooser was shown.
                    return false;
                }
                return true;
            }

            // Legacy chooser variants keep the single-URI callback and open a generic image
            // picker; the accept type and capture arguments are not used.
            protected void openImageChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_REQUEST_CODE);
            }

            protected void openImageChooser(ValueCallback<Uri> uploadMsg) {
                uploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_REQUEST_CODE);
            }

        });

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // javascript: URLs also report as finished, so they are skipped to keep
                // finishedPageUrl on the real page.
                if (!url.startsWith("javascript:")) {
                    finishedPageUrl = url;
                }
            }
        });
    }

    private boolean isOpenedSite() {
        // Both URLs must be known and have equal hosts; before the first page finishes this is
        // false, so login and refreshToken return without answering.
        return finishedPageUrl != null && pageUrl != null
                && TextUtils.equals(Uri.parse(finishedPageUrl).getHost(), Uri.parse(pageUrl).getHost());
    }

    private void registerJsHandlers() {
        //登陆
        mWebView.registerHandler("login", (data, callback) -> {
            // The token goes only to the site this screen was opened on, not to one it has
            // navigated to since.
            if (!isOpenedSite()) {
                return;
            }
            // An existing login is answered at once with its token; otherwise the login screen
            // opens and the callback waits for onActivityResult.
            if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                callback.onResponse(ServiceHolder.INSTANCE.getUserService().getToken());
            } else {
                startActivityForResult(new Intent(getApplicationContext(), FalaLoginActivity.class), loginRequestCode);
                bridgeCallback = callback;
            }
        });

        //刷新Token：清除登录态后重新登录
        mWebView.registerHandler("refreshToken", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (!isOpenedSite()) {
                    return;
                }
                // Logs out before starting login, so the page always gets a freshly issued token,
                // or an empty one on cancel.
                ServiceHolder.INSTANCE.getUserService().logout();
                Intent loginIntent = new Intent(getApplicationContext(), FalaLoginActivity.class);
                startActivityForResult(loginIntent, loginRequestCode);
                bridgeCallback = callback;
            }
        });

        //分享
        mWebView.registerHandler("shareMessage", (data, callback) -> {
            // desc, pic and jump_url are all required; a missing one throws, and the page gets an
            // empty reply with no dialog shown. On success the reply is sent before the dialog
            // opens.
            try {
                JSONObject params = new JSONObject(data);
                String desc = params.getString("desc");
                String pic = params.getString("pic");
                String jumpUrl = params.getString("jump_url");
                callback.onResponse("");
                showShareDialog(desc, pic, jumpUrl);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                callback.onResponse("");
            }
        });

        //拷贝
        mWebView.registerHandler("copy2Clipboard", (data, callback) -> {
            try {
                JSONObject params = new JSONObject(data);
                String content = params.getString("content");
                // needTip is optional and defaults to false. The copy is skipped without error
                // when there is no clipboard service, yet the page still gets a reply.
                boolean showTip = params.has("needTip") && params.getBoolean("needTip");
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("text", content);
                    clipboardManager.setPrimaryClip(clipData);
                }
                callback.onResponse("");
                if (showTip)
                    ToastUtils.showToast(R.string.livelibs_tip_had_copy);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                callback.onResponse("");
            }

        });

        //跳转activity
        mWebView.registerHandler("activity", (data, callback) -> {
            try {
                JSONObject params = new JSONObject(data);
                if (!TextUtils.isEmpty(params.toString())) {
                    Intent intent = new Intent();
                    Iterator<String> itt = params.keys();
                    while (itt.hasNext()) {
                        String key = itt.next();
                        String value = params.get(key).toString();
                        // Each key's type suffix is the part after its last underscore, and the
                        // extra's name is the part before it, joined with "_". For example,
                        // "user_id_int" becomes the int extra "user_id". A key with no underscore
                        // gives an empty extra name.
                        String[] keyStr = key.split("_");
                        StringBuilder finalKey = new StringBuilder();
                        for (int i = 0; i < keyStr.length - 1; i++) {
                            if (TextUtils.isEmpty(finalKey.toString())) {
                                finalKey.append(keyStr[i]);
                            } else {
                                finalKey.append("_");
                                finalKey.append(keyStr[i]);
                            }
                        }
                        // The checks run in this order: any key containing "activity" sets the
                        // target class from the "activity" entry. Then "_boolean" keys are true
                        // only for the value "1", "_int" keys are parsed as integers, and all
                        // other keys stay strings.
                        if (key.contains("activity")) {
                            intent.setClass(this, Class.forName(params.getString("activity")));
                            continue;
                        }
                        if (key.contains("_boolean")) {
                            intent.putExtra(finalKey.toString(), "1".equals(value));
                            continue;
                        }
                        if (key.contains("_int")) {
                            intent.putExtra(finalKey.toString(), Integer.parseInt(value));
                            continue;
                        }
                        intent.putExtra(finalKey.toString(), value);
                    }
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                    callback.onResponse("");
                }
            } catch (Exception e) {
                // Any parse, class lookup or start failure is logged and answered with an empty
                // reply, and no activity is started.
                ThrowableExtension.printStackTrace(e);
                callback.onResponse("");
            }
        });

        // call JS method
        mWebView.callHandler("functionInJs", null, message -> ToastUtils.showToast(message));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login result with a waiting callback is handled here. Other result codes leave
        // the callback pending.
        if (loginRequestCode == requestCode && bridgeCallback != null) {
            if (Activity.RESULT_OK == resultCode) {
                if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                    // The refreshed token is written into the headers map as well as sent back to
                    // the page.
                    headers.put("Authorization", "Bearer " + ServiceHolder.INSTANCE.getUserService().getToken());
                }
                bridgeCallback.onResponse(ServiceHolder.INSTANCE.getUserService().getToken());
                bridgeCallback = null;
            } else if (RESULT_CANCEL_CODE == resultCode || resultCode == Activity.RESULT_CANCELED) {
                bridgeCallback.onResponse("");
                bridgeCallback = null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later only the array-based chooser is handled, and parseResult turns
            // a cancelled or empty result into null. Older versions use the single-URI callback,
            // which gets null unless the result is OK and carries data.
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (filePathCallback == null)
                    return;
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
        } else {
            if (requestCode == FILE_REQUEST_CODE) {
                if (null == uploadCallback)
                    return;

                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy releases the WebView.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Static launcher; the two extras it sets are the ones readIntentExtras reads.
     */
    public static void startWebActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    private void checkAnchorStatus() {
        // The waiting dialog is dismissed as the response callback's first step. Code 0 means
        // success; a status of -1 opens the apply URL in another WebActivity, and any other status
        // shows the server's tip.
        showWaitingDialog(R.string.loading);

        HashMap<String, String> params = new HashMap<>();

        ApiClient.getInstance().get("http://live.example/v1/live/user/userInfo", params, new ApiClient.ResponseCallback() {
            @Override
            public boolean onResponse(int code, String message, JSONObject data) {
                dismissWaitingDialog();
                if (code == 0) {
                    JSONObject anchorInfo = data.optJSONObject("anchor_info");
                    String anchorUrl = anchorInfo.optString("anchor_apply_url");
                    int anchorStatus = anchorInfo.optInt("status");
                    String anchorTip = anchorInfo.optString("tip");
                    if (anchorStatus == -1) {
                        startWebActivity(WebActivity.this, anchorUrl, "");
                    } else {
                        ToastUtils.showToast(anchorTip);
                    }
                } else {
                    ToastUtils.showToast(R.string.net_error);
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }


    private void goBackOrFinish() {
        // Back walks the WebView's history first and leaves the screen only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showShareDialog(String desc, String pic, String jumpUrl) {
        ShareDialog shareDialog = new ShareDialog(this, pic, desc, jumpUrl, "", "",
                "SHARE_TYPE_AD");
        shareDialog.show();
    }

    public void exitToMain() {
        Bundle fromPush = getIntent().getBundleExtra(BUNDLE_KEY);
        // When opened from a notification the screen just closes; otherwise backOrToMain runs
        // before finishing.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(FROM_NOTIFICATION_KEY)) {
            finish();
        } else {
            backOrToMain();
            finish();
        }
    }

}
