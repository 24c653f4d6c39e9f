// Stand-in for Twitter Kit 1.x (twitter-core): the REST client of one session. Its services talk
// to no server: what would have been sent is kept in memory and answered on the main looper.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TwitterSession session;
    private final AccountService accountService = new AccountService();
    private final MediaService mediaService = new MediaService();
    private final StatusesService statusesService = new StatusesService();

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    TwitterSession getSession() {
        return session;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public MediaService getMediaService() {
        return mediaService;
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }

    /**
     * Stand-in helper for the services: hands result to callback.success on the main looper.
     */
    public static <T> void answer(final Callback<T> callback, final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(result));
            }
        });
    }

    /**
     * Stand-in helper for the services: hands the failure to callback.failure on the main looper.
     */
    public static void fail(final Callback<?> callback, final TwitterException exception) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(exception);
            }
        });
    }
}
