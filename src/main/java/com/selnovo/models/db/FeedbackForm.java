/*
 * Describes one question in a feedback form: its title, instructions, display order and type, plus
 * settings for slider and star answers and a list of choice items. All fields are plain values
 * behind getters and setters; the only logic is getChoiceItems, which creates the list on first
 * use. Which of the slider, star or choice settings apply is not decided here; every field is
 * stored whatever the type holds.
 */
package com.selnovo.models.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to store every Feedback Form object
 */
public class FeedbackForm implements IModel {

    /**
     * Carries no SerializedName key, unlike the annotated fields below it.
     */
    private String feedbackItemId;
    @SerializedName(fieldName = "instructional_copy") private String instructionalCopy;
    @SerializedName(fieldName = "order") private long order;
    @SerializedName(fieldName = "slider_custom_label_high") private String sliderCustomLabelHigh;
    @SerializedName(fieldName = "slider_custom_label_low") private String sliderCustomLabelLow;
    /**
     * Slider bounds and step count are longs defaulting to 0, so a form never given them has low
     * value, high value and steps all 0; nothing checks that low is below high.
     */
    @SerializedName(fieldName = "slider_high_value") private long sliderHighValue;
    @SerializedName(fieldName = "slider_label") private String sliderLabel;
    @SerializedName(fieldName = "slider_low_value") private long sliderLowValue;
    @SerializedName(fieldName = "slider_steps") private long sliderSteps;
    @SerializedName(fieldName = "stars_amount") private long starsAmount;
    @SerializedName(fieldName = "title") private String title;
    @SerializedName(fieldName = "type") private String type;

	/**
	 * Not annotated, so choices arrive through setChoiceItems or by adding to the list from
	 * getChoiceItems; null until either happens.
	 */
	private List<FeedbackChoiceItem> choiceItems;

    public String getInstructionalCopy() {
        return instructionalCopy;
    }

    public void setInstructionalCopy(String instructionalCopy) {
        this.instructionalCopy = instructionalCopy;
    }

    public String getFeedbackItemId() {
        return feedbackItemId;
    }

    public void setFeedbackItemId(String feedbackItemId) {
        this.feedbackItemId = feedbackItemId;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getSliderCustomLabelHigh() {
        return sliderCustomLabelHigh;
    }

    public void setSliderCustomLabelHigh(String sliderCustomLabelHigh) {
        this.sliderCustomLabelHigh = sliderCustomLabelHigh;
    }

    public String getSliderCustomLabelLow() {
        return sliderCustomLabelLow;
    }

    public void setSliderCustomLabelLow(String sliderCustomLabelLow) {
        this.sliderCustomLabelLow = sliderCustomLabelLow;
    }

    public long getSliderHighValue() {
        return sliderHighValue;
    }

    public void setSliderHighValue(long sliderHighValue) {
        this.sliderHighValue = sliderHighValue;
    }

    public String getSliderLabel() {
        return sliderLabel;
    }

    public void setSliderLabel(String sliderLabel) {
        this.sliderLabel = sliderLabel;
    }

    public long getSliderLowValue() {
        return sliderLowValue;
    }

    public void setSliderLowValue(long sliderLowValue) {
        this.sliderLowValue = sliderLowValue;
    }

    public long getSliderSteps() {
        return sliderSteps;
    }

    public void setSliderSteps(long sliderSteps) {
        this.sliderSteps = sliderSteps;
    }

    public long getStarsAmount() {
        return starsAmount;
    }

    public void setStarsAmount(long starsAmount) {
        this.starsAmount = starsAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<FeedbackChoiceItem> getChoiceItems() {
        if (choiceItems == null) {
            // Creating and storing an empty list means the getter never returns null and items
            // added to the returned list stay on the form; a list passed to setChoiceItems is kept
            // as given, not copied.
            choiceItems = new ArrayList<>();
        }
        return choiceItems;
    }

    public void setChoiceItems(List<FeedbackChoiceItem> choiceItems) {
        this.choiceItems = choiceItems;
    }
}
