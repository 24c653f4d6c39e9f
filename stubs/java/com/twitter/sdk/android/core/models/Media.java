// Stand-in for Twitter Kit 1.x (twitter-core models): an uploaded picture and its id.
package com.twitter.sdk.android.core.models;

public class Media {
    public final long mediaId;
    public final String mediaIdString;
    public final long size;

    public Media(long mediaId, String mediaIdString, long size) {
        this.mediaId = mediaId;
        this.mediaIdString = mediaIdString;
        this.size = size;
    }
}
