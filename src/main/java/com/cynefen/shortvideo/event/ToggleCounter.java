/*
 * Holds an int count and a boolean flag, both set together by the constructor and then changed
 * independently through their setters, with no range or validation checks.
 */
package com.cynefen.shortvideo.event;

public class ToggleCounter {

    private int count;
    private boolean enabled;

    public ToggleCounter(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
