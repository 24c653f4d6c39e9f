/*
 * Holds one participant's response to one feedback form: a single answer value, a set of choice
 * flags, or both, and turns it into a key/value map through getMap. Two answers are equal when
 * their user id and form id match ignoring case, and hashCode folds case the same way, so HashMap
 * and HashSet treat such answers as one entry. The key constants used by getMap repeat the
 * fieldName values on the annotated fields.
 */
package com.selnovo.models.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to store the answer number or choices
 * selected by the participants in a User Feedback
 */
public class FeedbackAnswer implements IModel {

    @SerializedName(fieldName = "user_id") private String userId;
    private String id;
    @SerializedName(fieldName = "feedback_form_id") private String feedbackFormId;
    /**
     * Typed Object so any answer value fits; getMap passes it through unchanged.
     */
    @SerializedName(fieldName = "answer") private Object feedbackAnswer;
    /**
     * Maps a choice key to whether it was selected; may stay null until getFeedbackChoices creates
     * it.
     */
    @SerializedName(fieldName = "feedback_choices")private HashMap<String, Boolean> feedbackChoices;

    private static final String ANSWER = "answer";
    private static final String FEEDBACK_CHOICES = "feedback_choices";
    private static final String USER_ID = "user_id";
    private static final String FEEDBACK_FORM_ID = "feedback_form_id";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedbackFormId() {
        return feedbackFormId;
    }

    public void setFeedbackFormId(String feedbackFormId) {
        this.feedbackFormId = feedbackFormId;
    }

    public Object getFeedbackAnswer() {
        return feedbackAnswer;
    }

    public void setFeedbackAnswer(Object feedbackAnswer) {
        this.feedbackAnswer = feedbackAnswer;
    }

    public HashMap<String, Boolean> getFeedbackChoices() {
        // Creates and stores an empty map on first use, so entries a caller adds to the returned
        // map stay on this answer.
        if (feedbackChoices == null) {
            feedbackChoices = new HashMap<>();
        }
        return feedbackChoices;
    }

    public void setFeedbackChoices(HashMap<String, Boolean> feedbackChoices) {
        this.feedbackChoices = feedbackChoices;
    }

    /**
     * Method used to convert data in the Feedback Answer Class
     * in a Map
     *
     * @return Map with data extracted from Feedback Answer
     */
    public Map<String, Object> getMap() {
        Map<String, Object> result = new HashMap<>();

        // user_id and feedback_form_id are always put, even when null, which HashMap allows; only
        // answer and feedback_choices are left out when absent.
        result.put(USER_ID, userId);
        result.put(FEEDBACK_FORM_ID, feedbackFormId);

        if (feedbackAnswer != null) {
            result.put(ANSWER, feedbackAnswer);
        }

        if (feedbackChoices != null && !feedbackChoices.isEmpty()) {
            // The stored map itself is put, not a copy, so later changes made through
            // getFeedbackChoices show up in the returned map.
            result.put(FEEDBACK_CHOICES, feedbackChoices);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o == null || !(o instanceof FeedbackAnswer)) {
            result = super.equals(o);
        } else if(((FeedbackAnswer) o).getUserId() == null
                || ((FeedbackAnswer) o).getFeedbackFormId() == null) {
            // An argument lacking either id makes the result false, whatever this answer holds.
            result = false;
        } else {
            boolean userIdMatches = ((FeedbackAnswer) o).getUserId()
                    .equalsIgnoreCase(this.userId);
            boolean feedbackFormIdMatches = ((FeedbackAnswer) o).getFeedbackFormId()
                    .equalsIgnoreCase(this.feedbackFormId);

            result = userIdMatches && feedbackFormIdMatches;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Built from the same ids as equals, ignoring case, so equal answers share a hash code.
        return 31 * caseInsensitiveHash(userId) + caseInsensitiveHash(feedbackFormId);
    }

    private static int caseInsensitiveHash(String value) {
        if (value == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < value.length(); i++) {
            // Folds each char through upper then lower case, so chars that equalsIgnoreCase treats
            // as equal add the same value; for "Ab" and "ab" the hash is 31*97+98 = 3105.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return hash;
    }
}
