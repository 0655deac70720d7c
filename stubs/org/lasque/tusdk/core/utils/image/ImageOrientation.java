// Stand-in for TuSDK's image orientation (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.utils.image;

public enum ImageOrientation
{
    Up
}
