/*
 * Starts the recording screen with an explicit Intent from the held activity and opens the video
 * album through AlbumUtils. It also writes a bitmap to disk as a JPEG and returns the file's path.
 */
package com.cynefen.shortvideo.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.lasque.tusdkvideodemo.album.MovieAlbumActivity;
import org.lasque.tusdkvideodemo.custom.MoviePreviewAndCutFullScreenActivity;
import org.lasque.tusdkvideodemo.custom.MovieRecordFullScreenActivity;
import org.lasque.tusdkvideodemo.utils.AlbumUtils;

import rx.Subscription;

public class VideoNavigator {
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;
    private Subscription subscription;

    LinearLayout container;

    private Activity activity;

    public VideoNavigator(Activity activity) {
        this.activity = activity;
    }

    public void openRecord() {
        Intent intent = new Intent(activity, MovieRecordFullScreenActivity.class);
        activity.startActivity(intent);
    }

    public void openAlbum() {
        AlbumUtils.openVideoAlbum(MovieAlbumActivity.FROM_DEFAULT, MoviePreviewAndCutFullScreenActivity.class.getName());
    }

    public String saveBitmap(String parent, String file, Bitmap bitmap) {
        String path;
        File f = new File(parent, file);
        // Any old file at the path is removed first so the new JPEG replaces it.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // JPEG at quality 90 out of 100; compress writes straight into the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception ignored) {

        } finally {
            // Closes again in finally so the stream is released even when compress or flush
            // throws; errors here are swallowed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Returned whatever the outcome of the write, since all exceptions above are swallowed.
        path = f.getAbsolutePath();
        return path;
    }
}
