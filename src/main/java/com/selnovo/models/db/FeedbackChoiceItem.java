/*
 * Holds one selectable choice of a feedback form: its id, the id of its form under the
 * feedback_form_id key, and its title, with plain getters and setters.
 */
package com.selnovo.models.db;

public class FeedbackChoiceItem implements IModel {

    private String id;
    @SerializedName(fieldName = "feedback_form_id") private String feedbackFormId;
    @SerializedName(fieldName = "title") private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedbackFormId() {
        return feedbackFormId;
    }

    public void setFeedbackFormId(String feedbackFormId) {
        this.feedbackFormId = feedbackFormId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
