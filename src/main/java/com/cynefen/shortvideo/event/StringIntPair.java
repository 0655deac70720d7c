/*
 * Public mutable pair of a name and an integer count.
 */
package com.cynefen.shortvideo.event;

public class StringIntPair {
    public int count;
    public String name;

    public StringIntPair(String name, int count) {
        this.count = count;
        this.name = name;
    }
}
