package event;

/**
 * A video started or stopped loading.
 */
public class VideoLoadingEvent {
    private final String videoId;
    private final boolean loading;

    public VideoLoadingEvent(String videoId, boolean loading) {
        this.videoId = videoId;
        this.loading = loading;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isLoading() {
        return loading;
    }
}
