// Stand-in for the guide library's guide.util.DensityUtils: dp to pixel conversion.
package guide.util;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
