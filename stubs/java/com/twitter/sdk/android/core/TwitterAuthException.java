// Stand-in for Twitter Kit 1.x (twitter-core): a sign-in that failed.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {

    public TwitterAuthException(String detailMessage) {
        super(detailMessage);
    }
}
