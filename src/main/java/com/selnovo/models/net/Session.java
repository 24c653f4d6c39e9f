package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Authentication session of the signed-in user (not the agenda session, models.db.Session): token
 * signs in to Firebase, access_token authorises the REST calls.
 */
public class Session {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("access_token")
    @Expose
    private String access_token;
    @SerializedName("profile")
    @Expose
    private Profile profile;

    public Session() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
