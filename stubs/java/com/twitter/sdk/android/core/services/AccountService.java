// Stand-in for Twitter Kit 1.x (twitter-core services): the signed-in account. No Twitter server
// is reachable, so the account's profile cannot be read: verifyCredentials answers failure.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> cb) {
        TwitterApiClient.fail(cb, new TwitterException("Twitter is not reachable: the account profile cannot be loaded"));
    }
}
