/*
 * Message2 subtype with an integer type, -1 until set, and an untyped payload the view holders
 * check with instanceof.
 */
package com.cynefen.im.model;

public class PayloadMessage extends Message2 {
    private int type = -1;

    private Object payload;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
