// Stand-in for the guide library's controller type (guide.core.GuideController), handed to
// OnGuideChangedListener: lets the listener take the guide off the screen.
package guide.core;

public interface GuideController {

    void remove();
}
