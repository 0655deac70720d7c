package event;

/**
 * A video changed on the server: its screens load it again.
 */
public class VideoUpdateEvent2 {
    private final String videoId;

    public VideoUpdateEvent2(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
