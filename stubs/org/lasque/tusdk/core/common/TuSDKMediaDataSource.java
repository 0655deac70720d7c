// Stand-in for TuSDK's media source (org.lasque.tusdk video SDK): a local file path.
package org.lasque.tusdk.core.common;

public class TuSDKMediaDataSource
{
    private final String mFilePath;

    private TuSDKMediaDataSource(String filePath)
    {
        mFilePath = filePath;
    }

    public static TuSDKMediaDataSource create(String filePath)
    {
        return new TuSDKMediaDataSource(filePath);
    }

    public String getFilePath()
    {
        return mFilePath;
    }
}
