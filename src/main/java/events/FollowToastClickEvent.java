package events;

/**
 * The user tapped the follow toast bar.
 */
public class FollowToastClickEvent {
}
