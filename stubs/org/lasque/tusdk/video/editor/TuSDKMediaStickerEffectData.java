// Stand-in for TuSDK's sticker effect data (org.lasque.tusdk video SDK).
package org.lasque.tusdk.video.editor;

import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;

public class TuSDKMediaStickerEffectData extends TuSDKMediaEffectData
{
    private final StickerGroup mStickerGroup;

    public TuSDKMediaStickerEffectData(StickerGroup stickerGroup)
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticker, null);
        mStickerGroup = stickerGroup;
    }

    @Override
    public boolean isVaild()
    {
        return mStickerGroup != null;
    }
}
