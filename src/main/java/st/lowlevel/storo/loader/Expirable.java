/*
 * Expires once the clock reaches expiresAt in epoch milliseconds; non-positive never expires.
 */
package st.lowlevel.storo.loader;

public class Expirable {

    public long expiresAt;

    public boolean isExpired() {
        return (expiresAt > 0) && (System.currentTimeMillis() >= expiresAt);
    }
}
