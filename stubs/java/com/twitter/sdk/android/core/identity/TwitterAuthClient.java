// Stand-in for Twitter Kit 1.x (twitter-core identity): Twitter sign-in. There is no Twitter app
// or web sign-in here, so authorize answers failure through the callback (on the main looper) and
// starts no activity; onActivityResult then has no pending sign-in to finish.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private final TwitterCore twitterCore;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterAuthException("Twitter sign-in is not available on this device"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No sign-in is ever pending (authorize starts no activity), so there is nothing to finish.
    }
}
