// Stand-in for TuSDK's sticker category (org.lasque.tusdk video SDK).
package org.lasque.tusdk.modules.view.widget.sticker;

public class StickerCategory
{
    public enum StickerCategoryType
    {
        /** Live (smart) stickers. */
        StickerCategorySmart(1);

        private final long mValue;

        StickerCategoryType(long value)
        {
            mValue = value;
        }

        public long getValue()
        {
            return mValue;
        }
    }
}
