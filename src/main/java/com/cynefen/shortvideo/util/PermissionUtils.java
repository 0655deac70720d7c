/*
 * Checks and requests the camera and microphone permissions as a pair.
 */
package com.cynefen.shortvideo.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasCameraPermissions(Context context) {
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int recordPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        // True only when both CAMERA and RECORD_AUDIO are granted; one missing permission makes
        // the pair count as absent.
        return cameraPermission == PackageManager.PERMISSION_GRANTED && recordPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermissions(Activity activity,
                                                int requestCode) {
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.CAMERA;
        permissions[1] = Manifest.permission.RECORD_AUDIO;
        // Both permissions are requested in one call; the outcome arrives in the activity's
        // onRequestPermissionsResult tagged with requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
