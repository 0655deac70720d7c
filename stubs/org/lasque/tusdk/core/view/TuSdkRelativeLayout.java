// Stand-in for TuSDK's relative layout base (org.lasque.tusdk video SDK): a plain RelativeLayout
// with a loadView hook that subclasses fill in.
package org.lasque.tusdk.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TuSdkRelativeLayout extends RelativeLayout
{
    public TuSdkRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Called by the owner once the children are inflated. */
    public void loadView()
    {
    }

    public View getViewById(int id)
    {
        return findViewById(id);
    }
}
