/*
 * Hands video recording to the camera app, then turns the returned uri into a file path with
 * FileUtils.getPathFromUri. That call may copy the content into the cache. The clip's length is
 * then read from the file's metadata.
 */
package com.cynefen.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cynefen.im.helper.FileUtils;

/**
 * Records a chat video with the device's camera app and returns it to the caller: extras
 * "videoPath" (a file path) and "duration" (seconds). Cancelled when no camera app can record or
 * the user gives up.
 */
public class TCVideoRecordActivity extends Activity {
    private static final int REQUEST_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated while the camera was open, so the request
        // is already out and its result still comes to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or an unreadable uri all give a null path, and so a cancelled
        // result.
        String path = resultCode == RESULT_OK && data != null ? FileUtils.getPathFromUri(this, data.getData()) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("videoPath", path).putExtra("duration", durationOf(path)));
        }
        finish();
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata holds milliseconds, cut down to whole seconds: "4500" gives 4. Missing
            // metadata gives 0.
            return ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            // A file that cannot be read or a duration that is not a number gives 0 instead of
            // failing the result.
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }
}
