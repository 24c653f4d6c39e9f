package com.selnovo.managers.social;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selnovo.callbacks.UserProfileCallback;
import com.selnovo.models.SocialProfile;
import com.selnovo.preferences.AuthPreferences;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

/**
 * Social network access through Twitter Kit: sign-in (the token is kept in AuthPreferences, where
 * the post screen checks it), sign-out and the signed-in user's Twitter profile. Posting itself
 * goes through TwitterCore's API client in EventNewPostPresenter.
 */
public class SocialManager {
    private static final String TAG = "SocialManager";

    private AuthPreferences preferences;

    public SocialManager(Context context) {
        this.preferences = new AuthPreferences(context);
    }

    /**
     * Starts the Twitter sign-in. The caller hands its onActivityResult (request code 140) to the
     * returned client, which then completes the sign-in and this callback stores the token.
     */
    public TwitterAuthClient loginTwitter(Activity activity) {
        TwitterAuthClient client = new TwitterAuthClient();
        client.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                if (session != null && session.getAuthToken() != null) {
                    preferences.setTwitterToken(session.getAuthToken().token);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                Log.e(TAG, "Twitter login failed", exception);
                preferences.clearTwitterAuth();
            }
        });
        return client;
    }

    /**
     * Ends the Twitter session and forgets the stored token.
     */
    public void logoutTwitter() {
        try {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        } catch (IllegalStateException e) {
            // Twitter Kit is not started (Fabric off), so there is no session to end.
            e.printStackTrace();
        }
        preferences.clearTwitterAuth();
    }

    /**
     * Loads the signed-in user's Twitter account and hands it over as a SocialProfile whose
     * Twitter user data is set. Fails when nobody is signed in.
     */
    public void getTwitterUserProfile(final UserProfileCallback callback) {
        TwitterSession session;
        try {
            session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        } catch (IllegalStateException e) {
            session = null;
        }
        if (session == null) {
            callback.onFailure();
            return;
        }
        TwitterCore.getInstance().getApiClient().getAccountService()
                .verifyCredentials(true, false, new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        User user = result.data;
                        if (user == null) {
                            callback.onFailure();
                            return;
                        }
                        SocialProfile profile = new SocialProfile();
                        profile.setTwitterUserData(user);
                        profile.setUserId(String.valueOf(user.id));
                        profile.setPictureUrl(user.profileImageUrl);
                        profile.setSummary(user.description);
                        if (user.name != null) {
                            int space = user.name.indexOf(' ');
                            if (space > 0) {
                                profile.setFirstName(user.name.substring(0, space));
                                profile.setLastName(user.name.substring(space + 1));
                            } else {
                                profile.setFirstName(user.name);
                            }
                        }
                        callback.onSuccess(profile);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.e(TAG, "Twitter profile failed", exception);
                        callback.onFailure();
                    }
                });
    }
}
