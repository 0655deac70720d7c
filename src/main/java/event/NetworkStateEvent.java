package event;

/**
 * A chat message went out, so the network state is worth looking at again.
 */
public class NetworkStateEvent {
}
