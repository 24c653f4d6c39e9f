package com.selnovo.models.net.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnovo.models.net.Session;

/**
 * Reply of the sign-in call: the new authentication session.
 */
public class SessionResponse {

    @SerializedName("session")
    @Expose
    private Session session;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
