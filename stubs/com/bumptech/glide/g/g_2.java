// Stand-in for Glide's RequestOptions under its obfuscated name (com.bumptech.glide.g.g); hands on to the
// real com.bumptech.glide.request.RequestOptions. Statics: a() fit centre, c() centre crop, d() circle
// crop, f() no animation. Chain: b(transformation), b(w,h) override, b(strategy) disk cache, f(int)/c(Drawable)
// placeholder, h(int) error, m() optional fit centre, r() circle crop.
package com.bumptech.glide.g;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.b.i_2;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

public class g_2 {
    private RequestOptions options;

    public g_2() {
        this(new RequestOptions());
    }

    private g_2(RequestOptions options) {
        this.options = options;
    }

    public static g_2 a() {
        return new g_2(RequestOptions.fitCenterTransform());
    }

    public static g_2 c() {
        return new g_2(RequestOptions.centerCropTransform());
    }

    public static g_2 d() {
        return new g_2(RequestOptions.circleCropTransform());
    }

    public static g_2 f() {
        return new g_2(RequestOptions.noAnimation());
    }

    public g_2 b(Transformation<Bitmap> transformation) {
        options = options.transform(transformation);
        return this;
    }

    public g_2 b(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    public g_2 b(i_2 strategy) {
        options = options.diskCacheStrategy(strategy.unwrap());
        return this;
    }

    public g_2 f(int placeholderResId) {
        options = options.placeholder(placeholderResId);
        return this;
    }

    public g_2 h(int errorResId) {
        options = options.error(errorResId);
        return this;
    }

    public g_2 c(Drawable placeholder) {
        options = options.placeholder(placeholder);
        return this;
    }

    public g_2 m() {
        options = options.optionalFitCenter();
        return this;
    }

    public g_2 r() {
        options = options.circleCrop();
        return this;
    }

    public RequestOptions unwrap() {
        return options;
    }
}
