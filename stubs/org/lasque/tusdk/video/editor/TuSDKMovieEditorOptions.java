// Stand-in for TuSDK's movie editor options (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

import android.graphics.RectF;

import java.io.File;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSDKMovieEditorOptions
{
    /** Source file; videoDataSource, when set, wins. */
    public String moviePath;
    public TuSDKMediaDataSource videoDataSource;
    /** Part of the source to edit; null for all of it. */
    public TuSDKTimeRange cutTimeRange;
    /** Limits on the cut length in seconds (same unit as TuSDKTimeRange.duration()); 0 for none. */
    public float minCutDuration;
    public float maxCutDuration;
    public RectF outputRegion;
    public TuSdkSize outputSize;
    /** Output file; null for a new file in the album or the temp folder. */
    public File movieOutputFilePath;
    public boolean saveToAlbum;
    public String saveToAlbumName;
    public boolean includeAudioInVideo = true;
    public boolean loopingPlay;
    public boolean autoPlay;
    public boolean clearAudioDecodeCacheInfoOnDestory;
}
