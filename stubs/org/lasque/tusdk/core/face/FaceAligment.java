// Stand-in for TuSDK's face-alignment data (org.lasque.tusdk video SDK).
// No face detection runs in the stand-in, so it carries no points.
package org.lasque.tusdk.core.face;

public class FaceAligment
{
}
