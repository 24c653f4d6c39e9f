// Stand-in for Twitter Kit 1.x (twitter-core): keeps the active session in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T extends Session> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
