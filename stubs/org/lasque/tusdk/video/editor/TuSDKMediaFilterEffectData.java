// Stand-in for TuSDK's filter effect data (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

public class TuSDKMediaFilterEffectData extends TuSDKMediaEffectData
{
    public TuSDKMediaFilterEffectData(String filterCode)
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeFilter, filterCode);
    }
}
