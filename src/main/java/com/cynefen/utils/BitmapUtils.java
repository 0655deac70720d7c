/*
 * Bitmap helpers that decode an image file downsampled to the screen size, read its EXIF rotation,
 * rotate, blur, apply a greyscale filter and encode to JPEG or PNG. decodeSampledBitmap relies on
 * calculateInSampleSize, and compressToTempFile builds on decodeSampledBitmap; the class holds no
 * state. Several methods recycle the bitmap passed in (rotateBitmap when it produces a new one,
 * blurBitmap always, bitmapToPngBytes when asked), so callers must not use that input afterwards.
 */
package com.cynefen.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {


    /**
     * Replaces any existing file and writes the bitmap as JPEG at quality 60. Errors are printed
     * rather than thrown, so the caller gets no signal of failure.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, File file) {
        if (file.exists())
            file.delete();

        try {
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);

                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }


    /**
     * The first pass decodes only the bounds into options. calculateInSampleSize then sizes the
     * second, real decode against the default display's width and height.
     */
    public static Bitmap decodeSampledBitmap(Context c, String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // If no window manager is returned, inJustDecodeBounds stays true, so the second decode
        // yields no bitmap and the method returns null.
        if (wm != null) {
            options.inSampleSize = calculateInSampleSize(options, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For a
     * 4000x3000 image and a 720x1280 request, halfWidth 2000 and halfHeight 1500 both exceed it at
     * 1, so the value doubles to 2. Then 1500/2 = 750 is not above 1280, so the result is 2 and
     * the decode gives 2000x1500. Images already within the request get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 处理图片的旋转
     *
     * @param absolutePath
     * @return
     */
    public static int getExifRotation(String absolutePath) {
        // Maps the EXIF orientation tag to a clockwise angle. Flipped or transposed orientations,
        // a missing tag and read errors all give 0.
        int retAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(absolutePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    retAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    retAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    retAngle = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return retAngle;
    }


    /**
     * Rotation uses a filtered createBitmap. On OutOfMemoryError the input is returned unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // The input is recycled only when a different bitmap came back. A failed rotation, or a
        // createBitmap that returns its own source, therefore leaves the input usable.
        if (result == null)
            result = bitmap;

        // 回收原来的bitmap对象
        if (bitmap != result)
            bitmap.recycle();
        return result;
    }


    /**
     * Blurs with RenderScript's intrinsic blur into a new ARGB_8888 bitmap of the same size. The
     * input bitmap is always recycled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context c, Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(c);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bmp);
        Allocation allOut = Allocation.createFromBitmap(rs, output);

        //设值越大图片会越模糊
        blurScript.setRadius(1f);
        // A radius of 1 is the mildest setting; ScriptIntrinsicBlur accepts radii above 0 up to
        // 25.
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // The result must be copied out of the allocation before rs.destroy() releases the
        // RenderScript resources.
        allOut.copyTo(output);

        // recycle the original bitmap
        bmp.recycle();

        // After finishing everything, we destroy the Renderscript.
        rs.destroy();
        return output;
    }

    /**
     * Saturation 0 reduces each pixel's colour to its luminance, so drawing with this filter
     * renders in greyscale.
     */
    public static ColorFilter getGrayscaleFilter(){

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        return f;
    }


    /**
     * Quality is clamped to 1..100, so 150 becomes 100 and 0 becomes 1. The decode is downsampled
     * to the screen as in decodeSampledBitmap. The JPEG goes into a new file in the default
     * temporary directory, and the caller must delete it.
     */
    public static File compressToTempFile(Context c, File file, int quality) throws IOException{
        if(quality > 100){
            quality = 100 ;
        }else if(quality < 1){
            quality = 1 ;
        }

        Bitmap bitmap = decodeSampledBitmap(c, file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file.getAbsolutePath());
        }

        File compressFile = File.createTempFile("temp", ".jpg");
        FileOutputStream fos = new FileOutputStream(compressFile) ;

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

        fos.close();

        return compressFile;
    }

    /**
     * A non-null drawable must be a BitmapDrawable; any other type fails the cast with
     * ClassCastException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;

        return ((BitmapDrawable) drawable).getBitmap();
    }


    /**
     * PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only after
     * compress has read it.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycleBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        if (recycleBitmap)
            bitmap.recycle();

        // The bytes are taken once compress has finished writing. Closing a ByteArrayOutputStream
        // has no effect on them.
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return result;
    }
}
