/*
 * Event object that carries one tourist flag, set when it is constructed and changeable
 * afterwards.
 */
package com.cynefen.news.netsdk.model.entity;

public class FullScreenEvent {
    private boolean tourist;

    public FullScreenEvent(boolean isTourist) {
        tourist = isTourist;
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }
}
