/*
 * Stores one notification for a user as a Realm object: type, level, message, related session,
 * requester and creation time from annotated fields, plus an id, event id, viewed flag and
 * requester User. Identity is the notification id: equals compares it ignoring case and hashCode
 * folds case the same way, so "N1" and "n1" count as one entry in a HashSet.
 */
package com.selnovo.models.db;

import io.realm.RealmObject;

public class HCNotification extends RealmObject implements IModel{

    @SerializedName(fieldName = "user_id") private String userId;
    @SerializedName(fieldName = "type") private String type;
    @SerializedName(fieldName = "level") private String level;
    @SerializedName(fieldName = "message") private String message;
    @SerializedName(fieldName = "session_id") private String sessionId;
    @SerializedName(fieldName = "requester_id") private String requesterId;
    /**
     * Starts at -1 rather than 0, so a time never set stays distinguishable from a real value of
     * 0.
     */
    @SerializedName(fieldName = "created_at") private long createdAt = -1;
    private String notificationId;
    private String eventId;
    /**
     * Not annotated; false until setViewed(true) is called.
     */
    private boolean isViewed;
    private User requesterUser;

    /**
     * Realm needs a public no-argument constructor to create instances of its model classes.
     */
    public HCNotification() {
    }

    public User getRequesterUser() {
        if (requesterUser == null) {
            // Replaces a missing requester with an empty User and keeps it, so the getter never
            // returns null and callers cannot use null to tell that no requester was set.
            requesterUser = new User();
        }
        return requesterUser;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public void setRequesterUser(User requesterUser) {
        this.requesterUser = requesterUser;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof HCNotification) {
            String otherId = ((HCNotification) o).getNotificationId();
            // The same object already returned true above even with a null id; here a null id on
            // the other side makes the result false.
            return otherId != null && otherId.equalsIgnoreCase(this.getNotificationId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Case-insensitive hash, consistent with equals().
        String id = getNotificationId();
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}
