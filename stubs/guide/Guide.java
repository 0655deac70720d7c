// Stand-in for the renamed newbie-guide library's entry point (guide.Guide): collects the
// steps and options for one guide and hands them to a GuideManager that shows them.
package guide;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import guide.core.GuideManager;
import guide.listener.GuideListener;
import guide.listener.OnGuideChangedListener;
import guide.model.GuideComponent;
import guide.model.GuidePage;
import guide.model.GuideStep;

public class Guide {

    private final Activity activity;
    private String label;
    private boolean alwaysShow;
    private boolean autoDismiss;
    private GuideListener listener;
    private OnGuideChangedListener changedListener;
    private final List<GuideStep> steps = new ArrayList<>();

    private Guide(Activity activity) {
        this.activity = activity;
    }

    public static Guide with(Activity activity) {
        return new Guide(activity);
    }

    /** The label under which the guide remembers that it was shown. */
    public Guide setLabel(String label) {
        this.label = label;
        return this;
    }

    public Guide tag(String tag) {
        return setLabel(tag);
    }

    /** true shows the guide on every call; false shows it once per label. */
    public Guide alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    /** true lets a tap anywhere dismiss each page. */
    public Guide setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public Guide listener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public Guide setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.changedListener = listener;
        return this;
    }

    public Guide addStep(GuideStep step) {
        steps.add(step);
        return this;
    }

    public Guide addGuidePage(GuidePage page) {
        steps.add(page);
        return this;
    }

    public Guide addComponent(GuideComponent component) {
        steps.add(component);
        return this;
    }

    public GuideManager show() {
        GuideManager manager = new GuideManager(activity, label, alwaysShow, autoDismiss, listener,
                changedListener, steps);
        manager.show();
        return manager;
    }
}
