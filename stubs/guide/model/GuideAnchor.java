// Stand-in for the guide library's guide.model.GuideAnchor: how a GuideComponent's anchor is
// highlighted (CUSTOM6 a rectangle over the anchor, with the layout laid on it).
package guide.model;

public class GuideAnchor {

    public enum Style {
        CUSTOM6(GuideStep.RECTANGLE);

        final int kind;

        Style(int kind) {
            this.kind = kind;
        }
    }
}
