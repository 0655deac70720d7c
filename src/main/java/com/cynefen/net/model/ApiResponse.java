/*
 * Gson model that maps a response's code and msg fields by their SerializedName names.
 */
package com.cynefen.net.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
}
