// Stand-in for Glide's entry class under its obfuscated name (com.bumptech.glide.d); hands on to the real
// com.bumptech.glide.Glide. c(Context) and a(Activity|Fragment|View) give a request manager; a(Context)
// gives the photo cache folder; b(Context) gives Glide itself, whose h() clears the disk cache and g()
// the memory cache.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.io.File;

public final class d_2 {
    private final Glide glide;

    private d_2(Glide glide) {
        this.glide = glide;
    }

    public static File a(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static d_2 b(Context context) {
        return new d_2(Glide.get(context));
    }

    /** clearDiskCache: off the main thread. */
    public void h() {
        glide.clearDiskCache();
    }

    /** clearMemory: on the main thread. */
    public void g() {
        glide.clearMemory();
    }

    public static m c(Context context) {
        return new m(Glide.with(context));
    }

    public static m a(Activity activity) {
        return new m(Glide.with(activity));
    }

    public static m a(android.support.v4.app.Fragment fragment) {
        return new m(Glide.with(fragment));
    }

    public static m a(View view) {
        return new m(Glide.with(view));
    }
}
