// Stand-in for the guide library's guide.model.GuideStep: one page of a guide (the view to
// highlight and its shape, the layout shown over the dimmed screen, how it is dismissed).
// GuidePage and GuideComponent are the same page under the library's other builder names.
package guide.model;

import android.view.View;

public class GuideStep {

    public static final int RECTANGLE = 0;
    public static final int CIRCLE = 1;
    public static final int ROUND_RECTANGLE = 2;

    /** The view left undimmed, or null. */
    public View highlight;
    /** RECTANGLE, CIRCLE or ROUND_RECTANGLE. */
    public int shape = RECTANGLE;
    /** When true the layout is placed at the highlighted view's top instead of filling the screen. */
    public boolean anchored;
    public int layoutRes;
    /** Ids in the layout whose click dismisses the page. */
    public int[] dismissIds = new int[0];
    /** When true a tap anywhere dismisses the page. */
    public boolean cancelable;
    public int backgroundColor = 0xB3000000;
    /** Called when the user taps the page. */
    public View.OnClickListener onClick;

    public static GuideStep create() {
        return new GuideStep();
    }

    public GuideStep addHighlight(View view, HighlightArea.Shape shape) {
        this.highlight = view;
        this.shape = shape.kind;
        return this;
    }

    public GuideStep setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuideStep setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideStep setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}
