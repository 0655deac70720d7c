package events;

/**
 * The main screen's tabs are to be refreshed (after a setting changed).
 */
public class TabRefreshEvent {
}
