/*
 * Holds one poll answer: the answer text and its question id carry their stored field names
 * through SerializedName.
 */
package com.selnovo.models.db;

public class PollAnswer implements IModel {

    /**
     * Has no annotation, unlike the other two fields.
     */
    private String pollAnswerId;

    @SerializedName(fieldName = "answer")
    private String answer;

    @SerializedName(fieldName = "poll_question_id")
    private String pollQuestionId;

    public String getPollAnswerId() {
        return pollAnswerId;
    }

    public void setPollAnswerId(String pollAnswerId) {
        this.pollAnswerId = pollAnswerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getPollQuestionId() {
        return pollQuestionId;
    }

    public void setPollQuestionId(String pollQuestionId) {
        this.pollQuestionId = pollQuestionId;
    }

}
