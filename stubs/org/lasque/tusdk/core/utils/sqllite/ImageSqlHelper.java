// Stand-in for TuSDK's media-store helper (org.lasque.tusdk video SDK): inserts a video row and
// asks the media scanner to refresh it.
package org.lasque.tusdk.core.utils.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.lasque.tusdk.core.utils.TLog;

public class ImageSqlHelper
{
    /** Returns null when the row could not be written. */
    public static ImageSqlInfo saveMp4ToAlbum(Context context, ContentValues values)
    {
        if (context == null || values == null) return null;
        try
        {
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return null;
            ImageSqlInfo info = new ImageSqlInfo();
            info.path = values.getAsString(MediaStore.MediaColumns.DATA);
            return info.path == null ? null : info;
        }
        catch (RuntimeException e)
        {
            TLog.e("saveMp4ToAlbum: %s", e);
            return null;
        }
    }

    public static void notifyRefreshAblum(Context context, ImageSqlInfo info)
    {
        if (context == null || info == null || info.path == null) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(info.path))));
    }
}
