// Stand-in for Twitter Kit 1.x (twitter-core models): a posted status. mediaIds (the ids of the
// attached uploads, comma-separated) is kept here by the stand-in.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String idStr;
    public final String text;
    public final String mediaIds;

    public Tweet(long id, String text, String mediaIds) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.text = text;
        this.mediaIds = mediaIds;
    }
}
