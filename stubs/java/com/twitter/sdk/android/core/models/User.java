// Stand-in for Twitter Kit 1.x (twitter-core models): a Twitter user's profile.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String screenName;
    public final String name;
    public final String description;
    public final String profileImageUrl;

    public User(long id, String screenName, String name, String description, String profileImageUrl) {
        this.id = id;
        this.screenName = screenName;
        this.name = name;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
    }
}
