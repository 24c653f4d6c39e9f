package com.selnovo.models.db;

import java.util.HashMap;
import java.util.Map;

/**
 * One user's vote for an answer of a live polling question. getMap gives the map that
 * FireBaseManager.pushLivePollingVote writes, under the same keys that are read back.
 */
public class PollVote implements IModel {

    public static final String POLL_ANSWER_ID = "poll_answer_id";
    public static final String POLL_QUESTION_ID = "poll_question_id";
    public static final String USER_ID = "user_id";

    private String pollVoteId;
    @SerializedName(fieldName = POLL_ANSWER_ID)
    private String answerId;
    @SerializedName(fieldName = POLL_QUESTION_ID)
    private String questionId;
    @SerializedName(fieldName = USER_ID)
    private String userId;

    public PollVote() {
    }

    public String getPollVoteId() {
        return pollVoteId;
    }

    public void setPollVoteId(String pollVoteId) {
        this.pollVoteId = pollVoteId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Null values are left out. The vote id is the node key and is not written.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        if (getAnswerId() != null) {
            map.put(POLL_ANSWER_ID, getAnswerId());
        }
        if (getQuestionId() != null) {
            map.put(POLL_QUESTION_ID, getQuestionId());
        }
        if (getUserId() != null) {
            map.put(USER_ID, getUserId());
        }
        return map;
    }
}
