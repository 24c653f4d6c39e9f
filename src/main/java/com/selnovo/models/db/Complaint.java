package com.selnovo.models.db;

import java.io.Serializable;

/**
 * One complaint on a feed post. The complaints node is keyed by the complaining user's id, so
 * CommonUtils.setItem copies that key in through setUserId.
 */
public class Complaint implements IModel, Serializable {

    private String userId;

    public Complaint() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
