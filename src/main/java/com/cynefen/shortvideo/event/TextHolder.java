/*
 * Wraps one string in a public mutable field, stored as given.
 */
package com.cynefen.shortvideo.event;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
