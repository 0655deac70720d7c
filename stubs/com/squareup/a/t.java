// Stand-in for obfuscated Picasso (com.squareup.a.t) as FolderAdapter uses it; hands on to Glide.
// t.a(context).a(file) starts a request: a(int) placeholder, b(int) error, a(int,int) resize to two
// dimension resources, d() centre crop, a(ImageView) loads into the view.
package com.squareup.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class t {
    private final Context context;

    private t(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static t a(Context context) {
        return new t(context);
    }

    public Request a(File file) {
        return new Request(file);
    }

    public class Request {
        private final File file;
        private RequestOptions options = new RequestOptions();

        Request(File file) {
            this.file = file;
        }

        public Request a(int placeholderResId) {
            options = options.placeholder(placeholderResId);
            return this;
        }

        public Request b(int errorResId) {
            options = options.error(errorResId);
            return this;
        }

        public Request a(int widthResId, int heightResId) {
            options = options.override(context.getResources().getDimensionPixelSize(widthResId),
                    context.getResources().getDimensionPixelSize(heightResId));
            return this;
        }

        public Request d() {
            options = options.centerCrop();
            return this;
        }

        public void a(ImageView view) {
            Glide.with(view.getContext()).load(file).apply(options).into(view);
        }
    }
}
