package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for SVGAPlayer's SVGAParser: reads an .svga file from the app's assets on a worker thread
 * and answers on the main thread with an SVGAVideoEntity, or onError when the asset cannot be read.
 */
public class SVGAParser {
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void parse(final String assetName, final ParseCompletion completion) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = context.getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                final SVGAVideoEntity entity = new SVGAVideoEntity(out.toByteArray());
                main.post(() -> completion.onComplete(entity));
            } catch (IOException e) {
                main.post(completion::onError);
            }
        }, "SVGAParser").start();
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
