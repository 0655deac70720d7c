// Stand-in for TuSDK's bitmap helper (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.utils.image;

import android.graphics.Bitmap;

public class BitmapHelper
{
    public static void recycled(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
