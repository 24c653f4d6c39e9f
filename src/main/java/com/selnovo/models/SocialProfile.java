/*
 * Plain holder of one social sign-up profile; SocialManager.getTwitterUserProfile fills it from a
 * Twitter User, copying the numeric user id as text, the profile image URL as pictureUrl and the
 * account description as summary.
 */
package com.selnovo.models;

import com.twitter.sdk.android.core.models.User;

/**
 * Profile read from a social network at sign-up. The LinkedIn-style fields fill the profile
 * directly; for Twitter the kit's own user object is kept in twitterUserData.
 */
public class SocialProfile {

    private String userId;
    /**
     * For Twitter the display name is split at its first space: "Jo Van Dyke" gives first name
     * "Jo" and last name "Van Dyke"; a name with no space, or one that starts with a space, goes
     * whole into firstName and leaves lastName null.
     */
    private String firstName;
    private String lastName;
    private String summary;
    private String pictureUrl;
    private User twitterUserData;

    public SocialProfile() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public User getTwitterUserData() {
        return twitterUserData;
    }

    public void setTwitterUserData(User twitterUserData) {
        this.twitterUserData = twitterUserData;
    }
}
