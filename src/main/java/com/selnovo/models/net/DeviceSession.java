package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Session issued for this device with a profile: token signs in to Firebase, access_token
 * authorises the REST calls.
 */
public class DeviceSession {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("access_token")
    @Expose
    private String access_token;

    public DeviceSession() {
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
}
