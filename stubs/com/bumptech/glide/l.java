// Stand-in for Glide's RequestBuilder under its obfuscated name (com.bumptech.glide.l); hands on to the
// real RequestBuilder: b(model) load, a(options) apply, a(listener) listener, a(transition) transition,
// a(view|target) into, b(w,h) submit, d() preload.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.c.a_2;
import com.bumptech.glide.c.b.p;
import com.bumptech.glide.c.d.c.c_2;
import com.bumptech.glide.g.a.n;
import com.bumptech.glide.g.b_2;
import com.bumptech.glide.g.f_2;
import com.bumptech.glide.g.g_2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class l<T> {
    private RequestBuilder<T> builder;

    l(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public l<T> b(Object model) {
        builder = builder.load(model);
        return this;
    }

    public l<T> a(g_2 options) {
        builder = builder.apply(options.unwrap());
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public l<T> a(c_2 transition) {
        builder = builder.transition((TransitionOptions) transition.unwrap());
        return this;
    }

    public l<T> a(final f_2<T> listener) {
        builder = builder.listener(new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                return listener.a(e == null ? null : new p(e), model, wrap(target), isFirstResource);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
                                           boolean isFirstResource) {
                return listener.a(resource, model, wrap(target), a_2.valueOf(dataSource.name()), isFirstResource);
            }
        });
        return this;
    }

    public void a(ImageView view) {
        builder.into(view);
    }

    public <Y extends n<T>> Y a(Y target) {
        return builder.into(target);
    }

    public b_2<T> b(int width, int height) {
        return new b_2<>(builder.submit(width, height));
    }

    public void d() {
        builder.preload();
    }

    /** Targets the app made are handed back as they are; Glide's own view targets are not n, so null. */
    @SuppressWarnings("unchecked")
    private static <T> n<T> wrap(Target<T> target) {
        return target instanceof n ? (n<T>) target : null;
    }
}
