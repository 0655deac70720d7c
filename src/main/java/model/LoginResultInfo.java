package model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a sign-in: the token of the new session.
 */
public class LoginResultInfo {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
