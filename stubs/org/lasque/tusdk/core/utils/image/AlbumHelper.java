// Stand-in for TuSDK's album helper (org.lasque.tusdk video SDK): new video files in a DCIM album.
package org.lasque.tusdk.core.utils.image;

import android.os.Environment;

import java.io.File;

import org.lasque.tusdk.core.utils.StringHelper;

public class AlbumHelper
{
    public static File getAlbumVideoFile()
    {
        return getAlbumVideoFile("Camera");
    }

    public static File getAlbumVideoFile(String albumName)
    {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);
        album.mkdirs();
        return new File(album, String.format("lsq_%s.mp4", StringHelper.timeStampString()));
    }
}
