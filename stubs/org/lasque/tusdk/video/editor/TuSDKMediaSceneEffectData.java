// Stand-in for TuSDK's scene effect data (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

public class TuSDKMediaSceneEffectData extends TuSDKMediaEffectData
{
    public TuSDKMediaSceneEffectData(String effectCode)
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeScene, effectCode);
    }
}
