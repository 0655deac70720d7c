// Stand-in for TuSDK's sticker group (org.lasque.tusdk video SDK). The stand-in has no face
// tracking and no face-bound stickers.
package org.lasque.tusdk.modules.view.widget.sticker;

import java.util.List;

public class StickerGroup
{
    public long categoryId;
    public List<?> stickers;

    public boolean requireFaceFeature()
    {
        return false;
    }
}
