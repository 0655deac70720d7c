/*
 * Holds a video key paired with its MD5 string.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

@Keep
public class UploadInfo {

    /**
     * 视频key, 视频md5
     */

    public String videoKey;

    public String videoMd5;
}
