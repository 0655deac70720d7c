// Stand-in for Glide's RequestListener under its obfuscated name (com.bumptech.glide.g.f): the first a(...)
// is called when a load fails, the second when the resource is ready; true means "handled".
package com.bumptech.glide.g;

import com.bumptech.glide.c.a_2;
import com.bumptech.glide.c.b.p;
import com.bumptech.glide.g.a.n;

public interface f_2<R> {
    boolean a(p e, Object model, n<R> target, boolean isFirstResource);

    boolean a(R resource, Object model, n<R> target, a_2 dataSource, boolean isFirstResource);
}
