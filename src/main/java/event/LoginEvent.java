package event;

/**
 * The user must sign in to go on.
 */
public class LoginEvent {
}
