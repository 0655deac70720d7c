// Stand-in for the guide library's guide.model.GuidePage: a guide page built with the
// library's page-style names.
package guide.model;

import android.view.View;

public class GuidePage extends GuideStep {

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape) {
        this.highlight = view;
        this.shape = shape.kind;
        return this;
    }

    /** The layout to show; a click on any of the given ids dismisses the page. */
    public GuidePage setLayoutRes(int layoutRes, int... dismissIds) {
        this.layoutRes = layoutRes;
        this.dismissIds = dismissIds != null ? dismissIds : new int[0];
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public GuidePage setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}
