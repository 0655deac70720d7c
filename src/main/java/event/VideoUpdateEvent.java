package event;

import model.Video;

/**
 * A video changed; type says what changed, as its posters number it.
 */
public class VideoUpdateEvent {
    public final Video video;
    public final int type;

    public VideoUpdateEvent(Video video, int type) {
        this.video = video;
        this.type = type;
    }
}
