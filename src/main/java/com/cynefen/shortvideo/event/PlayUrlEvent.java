package com.cynefen.shortvideo.event;

import model.Video;

/**
 * Posted when a video is played, so the watch history can show it first.
 */
public class PlayUrlEvent {
    public Video video;

    public PlayUrlEvent(Video video) {
        this.video = video;
    }
}
