package com.selnovo.models.db;

/**
 * Live polling question. status is "LIVE" or "FINISHED" and display "QUESTION" or the result view,
 * as AppBaseActivity compares them. pollQuestionId is the node key, set by LivePollingManager.
 */
public class PollQuestion implements IModel {

    private String pollQuestionId;
    @SerializedName(fieldName = "question")
    private String question;
    @SerializedName(fieldName = "status")
    private String status;
    @SerializedName(fieldName = "display")
    private String display;
    @SerializedName(fieldName = "session_id")
    private String sessionId;

    public PollQuestion() {
    }

    public String getPollQuestionId() {
        return pollQuestionId;
    }

    public void setPollQuestionId(String pollQuestionId) {
        this.pollQuestionId = pollQuestionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
