// Stand-in for Glide's ImageViewTarget<Drawable> under its obfuscated name (com.bumptech.glide.g.a.e):
// the real ImageViewTarget; a(resource) plays setResource, d(drawable) plays setDrawable.
package com.bumptech.glide.g.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public abstract class e_2 extends ImageViewTarget<Drawable> implements n<Drawable> {
    public e_2(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Drawable resource) {
        a(resource);
    }

    protected abstract void a(Object resource);

    @Override
    public void setDrawable(Drawable drawable) {
        d(drawable);
    }

    protected void d(Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
