package com.selnovo.models.net.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnovo.models.net.Profile;

/**
 * Reply of the profile calls (create, update, PIN check): the profile with this device's session.
 */
public class ProfileResponse {

    @SerializedName("profile")
    @Expose
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
