// Stand-in for TuSDK's media-store row info (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo
{
    public String path;
}
