// Stand-in for an obfuscated glide-transformations crop (jp.wasabeef.glide.transformations.j): scales the
// bitmap to cover width x height and crops it, aligned by a_2 (TOP, CENTER, BOTTOM). A size of 0 follows
// the source's aspect ratio (both 0: the target's size), so a small width gives a soft, blurred-looking
// image once the view scales it up.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class j_2 extends BitmapTransformation {
    public enum a_2 {
        TOP, CENTER, BOTTOM
    }

    private final int width;
    private final int height;
    private final a_2 cropType;

    public j_2(int width, int height) {
        this(width, height, a_2.CENTER);
    }

    public j_2(int width, int height, a_2 cropType) {
        this.width = width;
        this.height = height;
        this.cropType = cropType == null ? a_2.CENTER : cropType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        float srcWidth = source.getWidth();
        float srcHeight = source.getHeight();
        int w = width;
        int h = height;
        // A width or height of 0 or less is filled in here: from the other side and the source's
        // aspect ratio, or both from the target size. Glide-transformations' crop instead puts the
        // source bitmap's own width or height in place of a 0. For example, with width 0 and
        // height 100, a 400x200 source gives 200x100 here, but 400x100 in the library.
        if (w <= 0 && h <= 0) {
            w = outWidth;
            h = outHeight;
        } else if (w <= 0) {
            w = Math.max(1, Math.round(h * srcWidth / srcHeight));
        } else if (h <= 0) {
            h = Math.max(1, Math.round(w * srcHeight / srcWidth));
        }
        float scale = Math.max(w / srcWidth, h / srcHeight);
        float scaledWidth = scale * srcWidth;
        float scaledHeight = scale * srcHeight;
        float left = (w - scaledWidth) / 2f;
        float top;
        if (cropType == a_2.TOP) {
            top = 0f;
        } else if (cropType == a_2.BOTTOM) {
            top = h - scaledHeight;
        } else {
            top = (h - scaledHeight) / 2f;
        }
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(w, h, config);
        result.setHasAlpha(true);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private String key() {
        return "jp.wasabeef.glide.transformations.j_2(" + width + "," + height + "," + cropType + ")";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof j_2 && ((j_2) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
