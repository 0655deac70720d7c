// Stand-in for the guide library's guide.listener.GuideListener: told when a guide appears and
// when its last page is dismissed.
package guide.listener;

import guide.core.GuideManager;

public interface GuideListener {

    void onShow(GuideManager guideManager);

    void onDismiss(GuideManager guideManager);
}
