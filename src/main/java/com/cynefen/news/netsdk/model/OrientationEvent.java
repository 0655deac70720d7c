package com.cynefen.news.netsdk.model;

/**
 * Posted on the EventBus by the player to ask the screen for an orientation: 1 toggles full
 * screen, 2 follows the sensor, 3 and 4 go back to portrait, 5 tells that playback runs.
 */
public class OrientationEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
