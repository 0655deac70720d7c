// Stand-in for TuSDK's filter-parameter types (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.seles;

import org.lasque.tusdk.core.face.FaceAligment;

public class SelesParameters
{
    /** A filter that takes face positions. */
    public interface FilterFacePositionInterface
    {
        void updateFaceFeatures(FaceAligment[] faceAligments, float expressionScore);
    }
}
