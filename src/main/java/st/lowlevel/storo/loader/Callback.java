/*
 * Receives a loaded value of type T once loading finishes.
 */
package st.lowlevel.storo.loader;

public interface Callback<T> {

    void onLoaded(T data);
}
