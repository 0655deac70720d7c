/*
 * Gson maps a JSON object holding a "user" and a "relationship" into this pair, and @Keep keeps
 * the class from being stripped when the code is shrunk.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AppointUserInfo {

    @SerializedName("user")
    private FalaUserInfo user;

    @SerializedName("relationship")
    private Relationship relationship;

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }


    public FalaUserInfo getUser() {
        return user;
    }

    public void setUser(FalaUserInfo user) {
        this.user = user;
    }
}
