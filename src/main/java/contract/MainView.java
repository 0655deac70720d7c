package contract;

/**
 * The main screen, as its parts see it.
 */
public interface MainView {
}
