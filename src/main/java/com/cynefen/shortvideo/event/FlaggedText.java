/*
 * Pairs a text string with a boolean flag in public mutable fields.
 */
package com.cynefen.shortvideo.event;

public class FlaggedText {
    public boolean enabled;
    public String text;

    public FlaggedText(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }
}
