package com.selnovo.models.db;

/**
 * A user's like of a session question, with the keys FireBaseManager.likeQuestion writes. id is the
 * node key, used to remove the vote again.
 */
public class SessionQuestionVote implements IModel {

    private String id;
    @SerializedName(fieldName = "session_question_id")
    private String sessionQuestionId;
    @SerializedName(fieldName = "user_id")
    private String userId;

    public SessionQuestionVote() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionQuestionId() {
        return sessionQuestionId;
    }

    public void setSessionQuestionId(String sessionQuestionId) {
        this.sessionQuestionId = sessionQuestionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
