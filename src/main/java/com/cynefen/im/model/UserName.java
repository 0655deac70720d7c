/*
 * Holds one name string, readable through getName, with no setter.
 */
package com.cynefen.im.model;

public class UserName {

    private String name;

    public String getName() {
        return name;
    }
}
