// Stand-in for Glide's DiskCacheStrategy under its obfuscated name (com.bumptech.glide.c.b.i):
// a = ALL, d = RESOURCE of the real com.bumptech.glide.load.engine.DiskCacheStrategy.
package com.bumptech.glide.c.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class i_2 {
    public static final i_2 a = new i_2(DiskCacheStrategy.ALL);
    public static final i_2 d = new i_2(DiskCacheStrategy.RESOURCE);

    private final DiskCacheStrategy strategy;

    private i_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }

    public DiskCacheStrategy unwrap() {
        return strategy;
    }
}
