/*
 * Video message holding the SDK video element and its snapshot.
 */
package com.cynefen.im.model;

import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideoElem;

public class VideoMessage extends Message2 {
    private TIMVideoElem videoElem;
    private TIMSnapshot snapshot;

    public TIMVideoElem getVideoElem() {
        return videoElem;
    }

    public void setVideoElem(TIMVideoElem videoElem) {
        this.videoElem = videoElem;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public TIMSnapshot getSnapshot() {
        // Requires setSnapshot first. Once sending has succeeded and the snapshot uuid is empty,
        // both element and snapshot are read again from element 0 of the SDK message.
        if ("".equals(snapshot.getUuid()) && getSendState() == 2 && message != null) {
            videoElem = (TIMVideoElem) message.getElement(0);
            snapshot = videoElem.getSnapshotInfo();
        }
        return snapshot;
    }
}
