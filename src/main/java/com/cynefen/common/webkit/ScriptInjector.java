package com.cynefen.common.webkit;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a script from the app's assets in the page the WebView shows.
 */
public class ScriptInjector {

    public static void inject(WebView view, String assetName) {
        String script = readAsset(view.getContext(), assetName);
        if (script == null) return;
        // evaluateJavascript runs the text as is. Before KitKat a javascript: URL is the only way;
        // its line breaks are dropped, so the bridge script uses block comments and semicolons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null);
        } else {
            view.loadUrl("javascript:" + script);
        }
    }

    private static String readAsset(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }
}
