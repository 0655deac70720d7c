/*
 * Wraps one Video from the model package in a public field.
 */
package com.cynefen.shortvideo.event;

import model.Video;

public class VideoHolder {

    public Video video;

    public VideoHolder(Video video) {
        this.video = video;
    }
}
