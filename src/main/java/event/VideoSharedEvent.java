package event;

/**
 * A video was shared.
 */
public class VideoSharedEvent {
    private final String videoId;

    public VideoSharedEvent(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
