// Stand-in for Glide's SimpleTarget under its obfuscated name (com.bumptech.glide.g.a.l): the real
// SimpleTarget whose onResourceReady hands the resource to a(resource, transition).
package com.bumptech.glide.g.a;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class l<R> extends SimpleTarget<R> implements n<R> {
    public l() {
    }

    public l(int width, int height) {
        super(width, height);
    }

    @Override
    public void onResourceReady(R resource, Transition<? super R> transition) {
        a(resource, null);
    }

    public abstract void a(R resource, com.bumptech.glide.g.b.f_2<? super R> transition);
}
