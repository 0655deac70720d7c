// Stand-in for the guide library's guide.listener.OnGuideChangedListener: told when a guide
// appears and when it is removed.
package guide.listener;

import guide.core.GuideController;

public interface OnGuideChangedListener {

    void onShown(GuideController controller);

    void onRemoved(GuideController controller);
}
