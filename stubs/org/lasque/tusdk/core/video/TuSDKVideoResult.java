// Stand-in for TuSDK's saved-video result (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.video;

import java.io.File;

import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class TuSDKVideoResult
{
    public File videoPath;
    public TuSDKVideoInfo videoInfo;
    public ImageSqlInfo videoSqlInfo;
}
