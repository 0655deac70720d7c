// Stand-in for the guide library's guide.model.GuideComponent: a guide page whose layout sits
// on an anchor view, built with the library's component-style names.
package guide.model;

import android.view.View;

public class GuideComponent extends GuideStep {

    public static GuideComponent create() {
        return new GuideComponent();
    }

    public GuideComponent anchor(View view, GuideAnchor.Style style) {
        this.highlight = view;
        this.shape = style.kind;
        this.anchored = true;
        return this;
    }

    public GuideComponent layout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuideComponent setAutoDismiss(boolean autoDismiss) {
        this.cancelable = autoDismiss;
        return this;
    }

    public GuideComponent onClick(View.OnClickListener listener) {
        this.onClick = listener;
        return this;
    }

    public GuideComponent backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}
