/*
 * Voice message holding a duration, a local path and the SDK sound element.
 */
package com.cynefen.im.model;

import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMSoundElem;

public class AudioMessage extends Message2 {

    private long duration;
    private String path;
    private TIMSoundElem soundElem;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    /**
     * When the stored element has an empty uuid it is replaced by element 0 of the SDK message, so
     * setSoundElem and setMessage must both be called first.
     */
    public TIMSoundElem getSoundElem() {
        if (StringUtils.isEmpty(soundElem.getUuid())) {
            soundElem = (TIMSoundElem) message.getElement(0);
        }
        return soundElem;
    }

    public void setSoundElem(TIMSoundElem soundElem) {
        this.soundElem = soundElem;
    }
}
