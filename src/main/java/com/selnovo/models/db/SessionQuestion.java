package com.selnovo.models.db;

import java.util.HashMap;

/**
 * Question asked in a session, with the keys FireBaseManager.postNewQuestion writes. questionId is
 * the node key. votes is filled by AgendaSessionDetailsPresenter from the votes node, keyed by user
 * id.
 */
public class SessionQuestion implements IModel {

    private String questionId;
    @SerializedName(fieldName = "session_id")
    private String sessionId;
    @SerializedName(fieldName = "user_id")
    private String userId;
    @SerializedName(fieldName = "question")
    private String question;
    @SerializedName(fieldName = "timestamp")
    private long timestamp;
    /**
     * Never null, so callers can clear and fill it directly.
     */
    private HashMap<String, SessionQuestionVote> votes = new HashMap<>();

    public SessionQuestion() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public HashMap<String, SessionQuestionVote> getVotes() {
        return votes;
    }

    public void setVotes(HashMap<String, SessionQuestionVote> votes) {
        this.votes = votes;
    }
}
