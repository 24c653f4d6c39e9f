// Stand-in for Twitter Kit 1.x (twitter-core identity): Twitter sign-in. There is no Twitter app
// or web sign-in here, so authorize signs in as a local account at once: it makes that account's
// session the active one in TwitterCore's SessionManager, as the kit does after a sign-in, and
// answers success through the callback (on the main looper). It starts no activity, so
// onActivityResult has no pending sign-in to finish.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    private final TwitterCore twitterCore;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TwitterSession session = new TwitterSession(new TwitterAuthToken(UUID.randomUUID().toString(),
                        UUID.randomUUID().toString()), 1L, "local");
                twitterCore.getSessionManager().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No sign-in is ever pending (authorize starts no activity), so there is nothing to finish.
    }
}
