// Stand-in for the guide library's guide.util.ScreenUtils: the screen's width in pixels.
package guide.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
