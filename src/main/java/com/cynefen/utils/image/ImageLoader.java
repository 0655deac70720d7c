/*
 * Wraps Glide calls behind static helpers that load a URL, or a resource id, into a view or a
 * bitmap with a fixed set of request options. Almost every loader first returns without doing
 * anything when the Context is an Activity that is already destroyed. It then builds
 * RequestOptions and passes them to Glide.with(context).load(...), which delivers the result
 * asynchronously into an ImageView or a custom target. The two sync bitmap methods instead block
 * on a FutureTarget. The three nested interfaces let callers hear about success, failure or
 * completion. Nothing is stored between calls; caching is left to Glide's memory and disk caches.
 */
package com.cynefen.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

import jp.wasabeef.glide.transformations.j_2;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView view) {
        loadImageOptional(context, url, view, false, -1);
    }

    /**
     * The destroyed-Activity guard repeated below exists because Glide.with refuses to start a
     * request for an Activity that has already been destroyed; returning early leaves the view as
     * it was.
     */
    public static void loadBlurredImage(Context context, String url, ImageView view) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;
        // The j_2 transform is built here with the arguments 50 and 0; no size override is set, so
        // Glide sizes the image from the ImageView.
        RequestOptions options = new RequestOptions().transform(new j_2(50, 0));
        Glide.with(context).load(url).apply(options).into(view);
    }

    /**
     * Applies a j_2 transform built from blurred, 0 and cropType, decodes at the fixed
     * requestWidth x requestHeight, then adds an optional fit-centre step.
     */
    public static void loadBlurred(Context context, String url, ImageView view, int blurred, j_2.a_2 cropType, int requestWidth, int requestHeight) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;
        RequestOptions options = new RequestOptions()
                .transform(new j_2(blurred, 0, cropType))
                .override(requestWidth, requestHeight)
                .optionalFitCenter();
        Glide.with(context).load(url).apply(options).into(view);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView view, int placeHolder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;
        RequestOptions options = RequestOptions.fitCenterTransform()
                .placeholder(placeHolder);
        Glide.with(context).load(url).apply(options).into(view);
    }

    /**
     * Forwards with crossfade off, so placeHolder -1 means no placeholder at all.
     */
    public static void loadImageOptional(Context context, String url, ImageView view, int placeHolder) {
        loadImageOptional(context, url, view, false, placeHolder);
    }

    /**
     * Loads the image, then resizes the ImageView's height so the picture fills the view's content
     * width while keeping its aspect ratio.
     */
    public static void loadFitWidth(Context context, String url, final ImageView view) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        // Both callbacks return false, so Glide still sets the drawable on the view after
        // onResourceReady has changed the layout.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (view == null) {
                    return false;
                }
                // get the original width of the image
                final int intrinsicWidth = resource.getIntrinsicWidth();
                // Intrinsic sizes are the decoded drawable's own pixel size, before any scaling by
                // the view.
                final int intrinsicHeight = resource.getIntrinsicHeight();

                // get ImageView's layout parameters
                final ViewGroup.LayoutParams lp = view.getLayoutParams();

                // calculate the image's height based on the ImageView's width
                final float scaleRatio = (float) (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / intrinsicWidth;
                // Example: a content width of 1080, a 540 x 300 image and no padding give a
                // scaleRatio of 2.0 and a height of 600; any top and bottom padding is then added
                // back on.
                lp.height = Math.round(intrinsicHeight * scaleRatio) + view.getPaddingTop() + view.getPaddingBottom();
                // FIT_XY stretches the drawable to the new bounds; because the height was computed
                // from the aspect ratio, it does not distort the image.
                if (view.getScaleType() != ImageView.ScaleType.FIT_XY) {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                view.setLayoutParams(lp);
                return false;
            }
        };
        // This request is tied to the view's lifecycle rather than to context; context is used
        // only by the destroyed-Activity check.
        Glide.with(view).load(url).listener(listener).into(view);
    }

    /**
     * Shared path for loadImage and the four-argument loadImageOptional. placeHolder -1 means "no
     * placeholder" in both branches, and crossfade only adds the fade transition.
     */
    public static void loadImageOptional(Context context, String url, ImageView view, boolean crossfade, int placeHolder) {
        // Unlike most loaders here, a null context is checked explicitly and ends the call
        // quietly.
        if (context == null) return;

        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);

        // RESOURCE caches only the decoded, transformed result on disk, not the original download.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        if (crossfade) {
            requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            if (placeHolder != -1) options = options.placeholder(placeHolder);
        } else if (placeHolder != -1) {
            options = options.placeholder(placeHolder);
        }

        requestBuilder.apply(options).into(view);
    }

    /**
     * Despite the name, this applies a circle crop to the image.
     */
    public static void loadDefaultOptions(Context context, String url, ImageView view) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = RequestOptions.circleCropTransform();
        Glide.with(context).load(url).apply(options).into(view);
    }

    public static void loadDefaultWithPlaceholder(Context context, String url, ImageView view, int placeHolder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = RequestOptions.circleCropTransform().placeholder(placeHolder);
        Glide.with(context).load(url).apply(options).into(view);
    }

    public static void loadRounded(Context context, String url, ImageView view) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        // Applies the library transform b_2 with its default constructor;
        // loadRoundedWithPlaceholder adds only a placeholder to the same transform.
        RequestOptions options = new RequestOptions().transform(new jp.wasabeef.glide.transformations.b_2());
        Glide.with(context).load(url).apply(options).into(view);
    }

    public static void loadRoundedWithPlaceholder(Context context, String url, ImageView view, int placeHolder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions().transform(new jp.wasabeef.glide.transformations.b_2()).placeholder(placeHolder);
        Glide.with(context).load(url).apply(options).into(view);
    }

    /**
     * Decodes at exactly requestedWidth x requestedHeight, caches that resized result on disk, and
     * fades it in over the placeholder.
     */
    public static void loadResized(Context context, String url, ImageView view, int placeHolder, int requestedWidth, int requestedHeight) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions().placeholder(placeHolder).override(requestedWidth, requestedHeight).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(url).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(view);
    }

    public static void loadCrossFade(Context context, String url, ImageView view, int placeHolder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) return;

        RequestOptions options = new RequestOptions().placeholder(placeHolder);
        Glide.with(context).load(url).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(view);
    }

    /**
     * asBitmap makes Glide decode a static Bitmap, so animated GIFs show only one frame; error is
     * shown if the load fails.
     */
    public static void loadAsBitmap(Context context, String url, ImageView view, int placeHolder, int error) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions()
                .error(error)
                .placeholder(placeHolder);

        Glide.with(context).asBitmap().load(url).apply(options).into(view);
    }

    public static void loadWithCacheStrategy(Context context, String url, ImageView view, int placeHolder, int error) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        // ALL stores both the original data and the circle-cropped result on disk.
        RequestOptions options = RequestOptions.circleCropTransform()
                .error(error)
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context).load(url).apply(options).into(view);
    }

    /**
     * Uses the caller's options as given; only the destroyed-Activity guard is added.
     */
    public static void loadWithOptions(Context context, String url, ImageView target, RequestOptions options) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        Glide.with(context).load(url).apply(options).into(target);
    }

    /**
     * Glide's clearDiskCache must be called off the main thread; clearMemory below must be called
     * on it.
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Works for any View: ImageViews get the drawable as content, other views get it as their
     * background. Because SimpleTarget is not bound to the view, Glide does not cancel this
     * request when the view is reused.
     */
    public static void loadIntoView(Context context, String url, View view, int placeHolder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions().placeholder(placeHolder);
        Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(resource);
                } else {
                    // setBackground exists only from API 16 (JELLY_BEAN); older devices use the
                    // deprecated setBackgroundDrawable, which does the same.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(resource);
                    } else {
                        view.setBackgroundDrawable(resource);
                    }
                }
            }
        });
    }

    /**
     * The circle-cropped result is set by hand through a SimpleTarget; the placeholder is never
     * shown on the view, because SimpleTarget's load-start hook ignores it.
     */
    public static void loadIntoImageView(Context context, String url, final ImageView view, int placeHolder) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions().circleCrop().placeholder(placeHolder);
        Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                view.setImageDrawable(resource);
            }
        });
    }


    /**
     * Loads a drawable resource id, applies b_2, and sets the result as the view's background with
     * the same API-level split as loadIntoView.
     */
    public static void loadResourceIntoView(Context context, int id, final View view) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions().transform(new jp.wasabeef.glide.transformations.b_2());
        Glide.with(context).asDrawable().load(id).apply(options).into(new SimpleTarget<Drawable>() {
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(resource);
                } else {
                    view.setBackgroundDrawable(resource);
                }
            }
        });
    }

    /**
     * Cancels any Glide request bound to this view and frees its resource; only requests loaded
     * with into(ImageView) are bound to the view this way.
     */
    public static void clearView(ImageView view) {
        Glide.with(view).clear(view);
    }

    /**
     * Blocks the calling thread until the bitmap is ready. Glide rejects get() on the main thread,
     * and that error, like a failed or interrupted load, is printed and turned into null.
     */
    public static Bitmap loadBitmapSync(Context context, String url, int width, int height) {
        RequestManager requestManager = Glide.with(context);

        try {
            // The image is centre-cropped to width x height both through override and through
            // submit, so the returned bitmap has those dimensions.
            RequestOptions options = RequestOptions.centerCropTransform().override(width, height);
            FutureTarget<Bitmap> futureTarget =
                    requestManager
                            .asBitmap()
                            .load(url)
                            .apply(options)
                            .submit(width, height);

            return futureTarget.get();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Like loadBitmapSync but without override; submit alone sets the target size. A destroyed
     * Activity returns null before any request is made.
     */
    public static Bitmap loadBitmapSyncCached(Context context, String url, int width, int height) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return null;

        RequestManager requestManager = Glide.with(context);

        try {
            RequestOptions options = RequestOptions.centerCropTransform();

            FutureTarget<Bitmap> futureTarget =
                    requestManager
                            .asBitmap()
                            .load(url)
                            .apply(options)
                            .submit(width, height);

            return futureTarget.get();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Returns Glide's default on-disk cache directory; nothing is loaded or created here.
     */
    public static File getCacheFile(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Starts a download of the original bytes into Glide's disk cache and returns at once; the
     * caller gets the cached File by calling get() on the FutureTarget, off the main thread.
     */
    public static FutureTarget<File> downloadFile(Context context, String url, int width, int height) {
        return Glide.with(context).downloadOnly().load(url)
                .submit(width, height);
    }

    /**
     * Centre-crops to exactly width x height; the placeholder variant below adds only a
     * placeholder resource.
     */
    public static void loadWithSize(Context context, String url, ImageView imageView, int width, int height) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = RequestOptions.centerCropTransform()
                .override(width, height);

        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadWithSizeAndPlaceholder(Context context, String url, ImageView imageView,
                                                  int placeholder, int width, int height) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = RequestOptions.centerCropTransform()
                .placeholder(placeholder)
                .override(width, height);

        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * The listener's boolean results are ignored; it is called on the main thread after the load
     * succeeds or fails, and is optional.
     */
    public static void loadWithSizeListener(Context context, String url, ImageView imageView,
                                            int width, int height, final ImageLoadListener listener) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Both callbacks return false, so Glide still shows the resource, or its default failure
        // handling, on the ImageView.
        Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ThrowableExtension.printStackTrace(e);
                if (listener != null) listener.onLoadFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onResourceReady();
                return false;
            }
        }).into(imageView);
    }

    /**
     * The ImageView's current drawable becomes the placeholder, so the old picture stays visible
     * until the new one replaces it, with no fade.
     */
    public static void loadWithDefaultListener(Context context, String url, ImageView imageView,
                                               final ImageLoadListener listener) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = RequestOptions.noAnimation()
                .placeholder(imageView.getDrawable());

        Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ThrowableExtension.printStackTrace(e);
                if (listener != null) listener.onLoadFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onResourceReady();
                return false;
            }
        }).into(imageView);
    }

    /**
     * Centre-crops into the ImageView and calls callback.onDone whenever a drawable is applied to
     * the view.
     */
    public static void loadWithCallback(Context context, String url, ImageView imageView, int placeholder,
                                        final ImageDoneCallback callback) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = RequestOptions.centerCropTransform()
                .placeholder(placeholder);


        Glide.with(context).load(url).apply(options).into(new ImageViewTarget<Drawable>(imageView) {
            @Override
            protected void setResource(@Nullable Drawable resource) {
                // Routes the resource to setDrawable, so callback.onDone runs on both the ready path
                // and the setDrawable path.
                setDrawable(resource);
            }

            // Glide's ImageViewTarget also calls setDrawable for the placeholder when loading
            // starts, and on failure or clear, so onDone can fire several times for one request,
            // sometimes with a placeholder or null drawable.
            @Override
            public void setDrawable(@Nullable Drawable errorDrawable) {
                super.setDrawable(errorDrawable);
                if (callback != null)
                    callback.onDone();
            }
        });
    }


    /**
     * Caches both the original and the result on disk and notifies the optional listener.
     */
    public static void loadWithListener(Context context, String url, ImageView imageView, int placeholder,
                                        final ImageLoadListener listener) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) listener.onLoadFailed();
                // Returning true tells Glide the failure is handled, so the target's own failure
                // step is skipped and the view keeps showing the placeholder.
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onResourceReady();
                return false;
            }
        }).into(imageView);
    }

    /**
     * Loads the URL as a full-size bitmap and hands it to the callback, blurred first when
     * blurHash is true; no view is touched.
     */
    public static void loadBitmapCallback(Context context, String url, final boolean blurHash, final BitmapCallback callback) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL value, so the bitmap is decoded at the
        // source's own dimensions.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (bitmap == null) {
                    return;
                }

                Bitmap newBitmap = bitmap;

                // The blur runs on the main thread inside this callback, and it uses the
                // application context so no Activity is held by RenderScript.
                if (blurHash) {
                    newBitmap = blurBitmap(bitmap, context.getApplicationContext());
                }

                if (callback != null) {
                    callback.onBitmapReady(newBitmap);
                }
            }
        });
    }

    /**
     * Copies bmp into a new ARGB_8888 bitmap and blurs that copy in place with RenderScript,
     * leaving bmp unchanged.
     */
    private static Bitmap blurBitmap(Bitmap bmp, Context context) {
        // ARGB_8888 gives four 8-bit channels per pixel, which matches the U8_4 element the blur
        // script is created with below.
        Bitmap dest = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The TRANSPARENT colour filter in SRC_ATOP mode is applied while bmp is drawn onto dest
        // at (0, 0) with filtering and anti-aliasing.
        ColorFilter filter = new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bmp, 0, 0, paint);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; 10 is a fixed middle value.
        final float BLUR_RADIUS = 10f;

        RenderScript rs = RenderScript.create(context.getApplicationContext());

        Allocation input = Allocation.createFromBitmap(rs, dest, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        // The blur reads input, writes output, and output is then copied back over dest, so dest
        // holds the blurred pixels on return.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(BLUR_RADIUS);
        script.forEach(output);
        output.copyTo(dest);

        // Destroying the RenderScript context after each call means every blur creates a new one.
        rs.destroy();

        return dest;
    }

    /**
     * The boolean results are ignored by every caller in this class.
     */
    public interface ImageLoadListener {
        boolean onLoadFailed();

        boolean onResourceReady();
    }

    public interface ImageDoneCallback {
        void onDone();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
