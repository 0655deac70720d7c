// Stand-in for the guide library's guide.model.HighlightArea: the shapes a GuideStep's
// highlight can take (CUSTOM2 a rectangle, CUSTOM4 a circle).
package guide.model;

public class HighlightArea {

    public enum Shape {
        CUSTOM2(GuideStep.RECTANGLE),
        CUSTOM4(GuideStep.CIRCLE);

        final int kind;

        Shape(int kind) {
            this.kind = kind;
        }
    }
}
