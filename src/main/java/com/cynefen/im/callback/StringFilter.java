/*
 * Predicate over a single string that returns true when the string is accepted.
 */
package com.cynefen.im.callback;

public interface StringFilter {
    boolean accept(String str);
}
