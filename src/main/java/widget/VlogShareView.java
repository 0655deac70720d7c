/*
 * ShareView subclass whose one change is supplying its own layout resource; all three constructors
 * pass straight to the parent.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cynefen.common.widget.ShareView;
import com.cynefen.fala.common.R;

public class VlogShareView  extends ShareView {



    public VlogShareView(Context context) {
        super(context);
    }

    public VlogShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VlogShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns vlog_share_layout as the layout resource id.
     */
    @Override
    public int getResourceId() {
        return R.layout.vlog_share_layout;
    }

}
