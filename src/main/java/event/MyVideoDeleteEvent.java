package event;

import model.Video;

/**
 * One of the user's own videos was deleted (DELETE_MY_VIDEO) or a new one was uploaded (UPLOAD_NEW_VIDEO).
 */
public class MyVideoDeleteEvent {
    public final Video video;
    public final String action;

    public MyVideoDeleteEvent(Video video, String action) {
        this.video = video;
        this.action = action;
    }
}
