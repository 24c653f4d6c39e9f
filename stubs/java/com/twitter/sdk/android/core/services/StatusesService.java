// Stand-in for Twitter Kit 1.x (twitter-core services): status updates. Nothing leaves the
// machine: each tweet is kept in memory (getPostedTweets, stand-in only) and answered as posted.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class StatusesService {
    private final List<Tweet> posted = new ArrayList<>();

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
                       Double latitude, Double longitude, String placeId, Boolean displayCoordinates,
                       Boolean trimUser, String mediaIds, Callback<Tweet> cb) {
        Tweet tweet;
        synchronized (posted) {
            tweet = new Tweet(posted.size() + 1, status, mediaIds);
            posted.add(tweet);
        }
        TwitterApiClient.answer(cb, tweet);
    }

    /**
     * Stand-in only: the tweets posted so far, oldest first.
     */
    public List<Tweet> getPostedTweets() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }
}
