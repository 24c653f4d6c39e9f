// Stand-in for Twitter Kit 1.x (twitter-core): the singleton that the Twitter kit starts under
// Fabric. It holds the signed-in session (none until one is set) and hands out the API client of
// that session; no network is used.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private TwitterApiClient apiClient;

    private TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /**
     * Called by the Twitter kit when Fabric starts it.
     */
    public static synchronized void start(TwitterAuthConfig authConfig) {
        instance = new TwitterCore(authConfig);
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * The client of the active session; throws IllegalStateException when nobody is signed in.
     */
    public synchronized TwitterApiClient getApiClient() {
        TwitterSession session = sessionManager.getActiveSession();
        if (session == null) {
            throw new IllegalStateException("Must have an active session: sign in with Twitter first");
        }
        if (apiClient == null || apiClient.getSession() != session) {
            apiClient = new TwitterApiClient(session);
        }
        return apiClient;
    }
}
