// Stand-in for TuSDK's sticker-plus-music effect data (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

public class TuSDKMediaStickerAudioEffectData extends TuSDKMediaEffectData
{
    private final TuSDKMediaAudioEffectData mAudioEffect;
    private final TuSDKMediaStickerEffectData mStickerEffect;

    public TuSDKMediaStickerAudioEffectData(TuSDKMediaAudioEffectData audioEffect, TuSDKMediaStickerEffectData stickerEffect)
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticketAudio, null);
        mAudioEffect = audioEffect;
        mStickerEffect = stickerEffect;
    }

    public TuSDKMediaAudioEffectData getAudioEffect()
    {
        return mAudioEffect;
    }

    public TuSDKMediaStickerEffectData getStickerEffect()
    {
        return mStickerEffect;
    }

    @Override
    public boolean isVaild()
    {
        return (mAudioEffect != null && mAudioEffect.isVaild()) || (mStickerEffect != null && mStickerEffect.isVaild());
    }
}
