/*
 * Pairs a value of any type with an expiry timestamp.
 */
package st.lowlevel.storo.loader;

public final class ExpirableValue<T> extends Expirable {

    public T value;
}
