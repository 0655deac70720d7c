// Stand-in for Glide's GlideException under its obfuscated name (com.bumptech.glide.c.b.p): carries the
// real com.bumptech.glide.load.engine.GlideException as its cause.
package com.bumptech.glide.c.b;

import com.bumptech.glide.load.engine.GlideException;

public class p extends Exception {
    public p(GlideException cause) {
        super(cause.getMessage(), cause);
    }
}
