package event;

/**
 * The state of one of the user's own videos changed on the server.
 */
public class VideoStatusEvent {
}
