// Stand-in for Twitter Kit 1.x (twitter-core): the answer of an asynchronous call, delivered on
// the main looper.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
