/*
 * Holds a response code and message; isForbidden checks for 403.
 */
package com.cynefen.news.netsdk.model;

public class ResponseStatus {
    public int code;
    public String message;

    public boolean isForbidden(){
        return code == 403;
    }
}
