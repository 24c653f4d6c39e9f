package com.selnovo.models.db;

/**
 * One entry of a speaker's sessions node: the session id (the key) and whether the speaker is shown
 * for it (the boolean value).
 */
public class SpeakerSession {

    private String sessionId;
    private boolean available;

    public SpeakerSession(String sessionId, boolean available) {
        this.sessionId = sessionId;
        this.available = available;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
