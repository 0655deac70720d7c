package callback;

/**
 * Marks what answers the replies that the user writes to a comment notice.
 */
public interface ReplyListener {
}
