// Stand-in for Glide's RequestManager under its obfuscated name (com.bumptech.glide.m); hands on to the
// real RequestManager: b(url|resId) loads a drawable, j() as bitmap, n() download only, a(View) clears
// the view's request.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

public class m {
    private final RequestManager manager;

    m(RequestManager manager) {
        this.manager = manager;
    }

    public l<Drawable> b(String url) {
        return new l<>(manager.load(url));
    }

    public l<Drawable> b(int resourceId) {
        return new l<>(manager.asDrawable().load(Integer.valueOf(resourceId)));
    }

    public l<Bitmap> j() {
        return new l<>(manager.asBitmap());
    }

    public l<File> n() {
        return new l<>(manager.downloadOnly());
    }

    public void a(View view) {
        manager.clear(view);
    }
}
