/*
 * Mutable pair of a timestamp and an on/off flag, both set by the constructor.
 */
package app.scroll;

public class TimestampedFlag {
  public long timestamp;
  public boolean enabled;

  public TimestampedFlag(long ts, boolean e) {
    timestamp = ts;
    enabled = e;
  }
}
