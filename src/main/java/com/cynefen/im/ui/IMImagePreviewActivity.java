/*
 * Shows a local image before it is sent and lets the user tick "original". It decodes the file
 * downsampled to about screen size and rotates it by its EXIF orientation. Send returns the path
 * and the checkbox state to the caller with RESULT_OK; back just closes. The checkbox label
 * carries the file size.
 */
package com.cynefen.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynefen.im.R;

import java.io.File;
import java.io.IOException;

public class IMImagePreviewActivity extends Activity implements View.OnClickListener {

    private View            backView;
    private View            sendView;
    private String          imagePath;
    private CheckBox        originalCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moduleim_activity_imagepreview);
        backView = findViewById(R.id.back_iv);
        sendView = findViewById(R.id.send_tv);
        // The "path" extra is read directly; loadPreview returns early for an empty path and
        // closes the screen when the file is missing.
        imagePath = getIntent().getStringExtra("path");
        originalCheckBox = (CheckBox) findViewById(R.id.isOri);
        loadPreview();
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }


    private void loadPreview() {
        if(imagePath.equals("")){
            return;
        }
        File src = new File(imagePath);
        if(src.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // Closes when the image bounds can't be read.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                finish();
                return;
            }
            long fileSize = src.length();
            if(fileSize == 0){
                // When the file reports a length of zero, the size is estimated from the pixel
                // count: a 300 x 300 image gives 300*300/3 = 30000 bytes for the label.
                fileSize = options.outWidth * options.outHeight / 3;
            }
            int source_width = options.outWidth;
            int source_height = options.outHeight;
            int target_width;
            int target_height;
            // The longer side is fitted to the screen. A 4000 x 3000 image on a 1080-wide screen
            // gets target 1080 x 810, since 1080*3000/4000 = 810.
            if (source_width > source_height) {
                target_width = getWindowManager().getDefaultDisplay().getWidth();
                target_height = target_width * source_height / source_width;
            } else {
                target_height = getWindowManager().getDefaultDisplay().getHeight();
                target_width = target_height * source_width / source_height;
            }

            int scale = 1;
            if (source_height > target_height || source_width > target_width) {
                int sourceVShorter = source_height / 2;
                int sourceHShorter = source_width / 2;
                // Doubles the sample size while half the source still exceeds the target on both
                // axes. For 4000 x 3000 to 1080 x 810 the halves are 2000 x 1500. At scale 1 both
                // exceed, giving scale 2. Then 1000 x 750 fails, so the loop stops at scale 2.
                while (sourceVShorter / scale > target_height && sourceHShorter / scale > target_width) {
                    scale *= 2;
                }
            }

            String str = getString(R.string.chat_image_preview_ori) + "(" + formatSize(fileSize) + ")";
            originalCheckBox.setText(str);
            try {
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                // The ratios scale the sampled bitmap to the exact target size. With scale 2, the
                // bitmap is 2000 x 1500 and both factors are 0.54, giving 1080 x 810.
                float source_vScale = (float) target_width / (source_width / scale);
                float source_hScale = (float) target_height / (source_height / scale);
                Matrix matrix = new Matrix();
                matrix.postScale(source_vScale, source_hScale);
                // A null second decode means the file could not be decoded, so the screen closes.
                Bitmap tp = BitmapFactory.decodeFile(imagePath, options);
                if (tp == null) {
                    finish();
                    return;
                }
                ExifInterface exifInterface = new ExifInterface(imagePath);
                int orientation = exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only 90, 180 and 270 degree EXIF values rotate; any other value leaves the image
                // as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
                // The scale and then any rotation are applied in a single createBitmap, with
                // filtering turned on.
                Bitmap btm = Bitmap.createBitmap(tp, 0, 0, tp.getWidth(), tp.getHeight(), matrix, true);
                ImageView image = (ImageView) findViewById(R.id.image);
                image.setImageBitmap(btm);
            } catch (IOException e) {
                // IOException can come from the EXIF reader; the user gets a toast and no image is
                // shown.
                Toast.makeText(IMImagePreviewActivity.this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
            }

        }
        else{
            finish();
        }
    }

    /**
     * Integer division truncates. 1536 bytes shows as "1K", and 5000000 bytes as "4M".
     */
    private String formatSize(long fileSize) {
        StringBuilder sb = new StringBuilder();
        if (fileSize < 1024) {
            sb.append(fileSize);
            sb.append("B");
        } else if (fileSize < 1024 * 1024) {
            sb.append(fileSize / 1024);
            sb.append("K");
        } else {
            sb.append(fileSize / 1024 / 1024);
            sb.append("M");
        }
        return sb.toString();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            finish();
        } else if (v.getId() == R.id.send_tv) {
            Intent intent = new Intent();
            intent.putExtra("path", imagePath);
            // The caller gets the same path back plus whether to send the original.
            intent.putExtra("isOri", originalCheckBox.isChecked());

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
