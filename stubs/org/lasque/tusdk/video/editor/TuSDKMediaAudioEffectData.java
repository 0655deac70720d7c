// Stand-in for TuSDK's audio (music) effect data (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;

public class TuSDKMediaAudioEffectData extends TuSDKMediaEffectData
{
    private final TuSDKAudioEntry mAudioEntry;

    public TuSDKMediaAudioEffectData(TuSDKMediaDataSource dataSource)
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio, null);
        mAudioEntry = dataSource == null ? null : new TuSDKAudioEntry(dataSource);
    }

    public TuSDKAudioEntry getAudioEntry()
    {
        return mAudioEntry;
    }

    @Override
    public boolean isVaild()
    {
        return mAudioEntry != null;
    }
}
