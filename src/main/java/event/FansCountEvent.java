package event;

/**
 * The user's fan count changed.
 */
public class FansCountEvent {
    private final String count;

    public FansCountEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
