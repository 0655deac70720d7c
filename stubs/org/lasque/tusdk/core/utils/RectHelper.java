// Stand-in for TuSDK's rect helper (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.utils;

import android.graphics.Rect;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class RectHelper
{
    /** The largest rect of the size's aspect ratio that fits inside the bounds, centred in them. */
    public static Rect makeRectWithAspectRatioInsideRect(TuSdkSize size, Rect bounds)
    {
        if (size == null || size.width <= 0 || size.height <= 0 || bounds == null) return new Rect(bounds);

        int width = bounds.width();
        int height = (int) ((long) width * size.height / size.width);
        if (height > bounds.height())
        {
            height = bounds.height();
            width = (int) ((long) height * size.width / size.height);
        }
        int left = bounds.left + (bounds.width() - width) / 2;
        int top = bounds.top + (bounds.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
