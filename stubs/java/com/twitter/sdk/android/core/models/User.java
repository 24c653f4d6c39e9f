// Stand-in for Twitter Kit 1.x (twitter-core models): a Twitter user's profile.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name;
    public final String description;
    public final String profileImageUrl;

    public User(long id, String name, String description, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
    }
}
