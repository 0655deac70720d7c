package com.cynefen.common.webkit;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's load progress in a ProgressBar, hidden once the page is fully loaded. File
 * picks that old WebViews request through openFileChooser go to openImageChooser, which a
 * subclass overrides to open a picker; by default the pick is answered with no file.
 */
public class ProgressWebChromeClient extends WebChromeClient {

    private final ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    // Called by the WebView before Lollipop (three forms across versions; not in the public SDK).
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openImageChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openImageChooser(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openImageChooser(uploadMsg, acceptType, capture);
    }

    protected void openImageChooser(ValueCallback<Uri> uploadMsg) {
        openImageChooser(uploadMsg, "");
    }

    protected void openImageChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openImageChooser(uploadMsg, acceptType, "");
    }

    /**
     * The callback must always be answered, or the page cannot ask again.
     */
    protected void openImageChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
