/*
 * Callback contract for a view reporting taps and long-press start and release.
 */
package org.lasque.tusdkvideodemo.utils;

public interface ClickAndLongPressedInterface {
    void onClick();
    void onLongPressedDown();
    void onLongPressedUp();
}
