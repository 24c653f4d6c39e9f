/*
 * A plain data holder for one rating entry: four keyed fields, each with a getter and a setter and
 * no logic. The object is built through the no-argument constructor and then filled field by
 * field.
 */
package com.selnovo.models.db;

/**
 * A user's rating of a session, with the keys FireBaseManager.setSessionRating writes. comment is
 * absent when the user left none.
 */
public class SessionRating implements IModel {

    @SerializedName(fieldName = "session_id")
    private String sessionId;
    @SerializedName(fieldName = "user_id")
    private String userId;
    /**
     * Held as a long with no range check here, so any bounds on the score must be kept by the code
     * that writes it.
     */
    @SerializedName(fieldName = "rating")
    private long rating;
    @SerializedName(fieldName = "comment")
    private String comment;

    public SessionRating() {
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

    public long getRating() {
        return rating;
    }

    public void setRating(long rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
