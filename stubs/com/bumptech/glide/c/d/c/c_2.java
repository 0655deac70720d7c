// Stand-in for Glide's DrawableTransitionOptions under its obfuscated name (com.bumptech.glide.c.d.c.c):
// a() is a cross-fade, handed on to the real DrawableTransitionOptions.withCrossFade().
package com.bumptech.glide.c.d.c;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public final class c_2 {
    private final DrawableTransitionOptions options;

    private c_2(DrawableTransitionOptions options) {
        this.options = options;
    }

    public static c_2 a() {
        return new c_2(DrawableTransitionOptions.withCrossFade());
    }

    public DrawableTransitionOptions unwrap() {
        return options;
    }
}
