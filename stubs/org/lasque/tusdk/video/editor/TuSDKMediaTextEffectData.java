// Stand-in for TuSDK's text effect data (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

public class TuSDKMediaTextEffectData extends TuSDKMediaEffectData
{
    public TuSDKMediaTextEffectData()
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeText, null);
    }

    @Override
    public boolean isVaild()
    {
        return true;
    }
}
