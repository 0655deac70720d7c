// Stand-in for TuSDK's size struct (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.struct;

public class TuSdkSize
{
    public int width;
    public int height;

    public TuSdkSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public static TuSdkSize create(int width, int height)
    {
        return new TuSdkSize(width, height);
    }

    public int minSide()
    {
        return Math.min(width, height);
    }

    public int maxSide()
    {
        return Math.max(width, height);
    }
}
