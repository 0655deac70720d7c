// Stand-in for the guide library's guide.model.HighLight: the shapes a GuidePage's highlight
// can take (CUSTOM7 a rounded rectangle).
package guide.model;

public class HighLight {

    public enum Shape {
        CUSTOM7(GuideStep.ROUND_RECTANGLE);

        final int kind;

        Shape(int kind) {
            this.kind = kind;
        }
    }
}
