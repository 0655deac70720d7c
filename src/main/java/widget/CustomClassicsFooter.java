/*
 * ClassicsFooter variant that shows its own hint texts and adjusts views i, h and j on state
 * changes and when loading finishes. The hints are public static fields, so every instance shares
 * them and changing one at runtime affects all footers. While u is true, both overrides return at
 * once without touching any view.
 */
package widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.a.RefreshLayout;
import com.scwang.smartrefresh.layout.b.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * 经典上拉加载
 */
public class CustomClassicsFooter extends ClassicsFooter {

    public static String pullUpHint = "اسحب لتحميل المزيد";
    public static String releaseHint ="اترك للتحديث ";
    public static String loadingHint ="جاري التحميل";
    public static String refreshingHint="正在刷新...";
    public static String finishFailedHint ="لايوجد شبكه,فشل التحميل";

    public CustomClassicsFooter(Context context) {
        super(context);
    }

    public CustomClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 状态改变
     */
    @Override
    public void a(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        // When u is true, state changes leave every view as it is.
        if(u){
            return;
        }
        switch (newState) {
            // None has no break, so after making i visible it also runs the PullUpToLoad branch;
            // states not listed change nothing.
            case None:
                i.setVisibility(View.VISIBLE);
            case PullUpToLoad:
                h.setText(pullUpHint);
                i.animate().rotation(180);
                break;
            case Loading:
                i.setVisibility(View.GONE);
                h.setText(loadingHint);
                break;
            case ReleaseToLoad:
                h.setText(releaseHint);
                i.animate().rotation(0);
                break;
            case Refreshing:
                h.setText(refreshingHint);
                j.setVisibility(GONE);
                i.setVisibility(GONE);
                break;
        }
    }

    /**
     * 动画结束
     */
    @Override
    public int a(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (u) {
            return 0;
        }

        // If l is set it is stopped; otherwise j rotates back to 0 over 300 ms. Either way j is
        // hidden afterwards.
        if (l != null) {
            l.stop();
        } else {
            j.animate().rotation(0).setDuration(300);
        }
        j.setVisibility(GONE);

        // Success returns 0; failure shows finishFailedHint in h and returns 500.
        if (success) {
            return 0;
        } else {
            h.setText(CustomClassicsFooter.finishFailedHint);
            return 500;
        }
    }
}
