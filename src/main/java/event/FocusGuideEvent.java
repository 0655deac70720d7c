package event;

/**
 * Asks for the follow guide to be shown.
 */
public class FocusGuideEvent {
}
