// Stand-in for an obfuscated glide-transformations circle crop (jp.wasabeef.glide.transformations.b):
// crops the bitmap to a circle with Glide's TransformationUtils.circleCrop.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class b_2 extends BitmapTransformation {
    private static final String ID = "jp.wasabeef.glide.transformations.b_2";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, source, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
