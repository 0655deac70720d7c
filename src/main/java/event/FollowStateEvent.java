package event;

/**
 * The user's follows changed: the follow page shows them again.
 */
public class FollowStateEvent {
}
