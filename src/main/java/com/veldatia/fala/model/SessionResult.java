package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to session/start: the session's token.
 */
public class SessionResult {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
