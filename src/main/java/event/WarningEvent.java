package event;

/**
 * The server warned about the user's avatar, which is taken down.
 */
public class WarningEvent {
}
