/*
 * Data holder whose annotated fields take the values of the database keys named in their
 * SerializedName; a field whose key is absent from the node keeps its Java default.
 */
package com.selnovo.models.db;

/**
 * Attendee of the current event, read from the event's attendees node. The attendee's key is the
 * user id, so userId has no SerializedName and is set by EventAttendeesManager from the key.
 * checked_in holds the status text that FireBaseManager.setCheckIn writes.
 */
public class Attendee implements IModel {

    /**
     * Starts null and is filled through setUserId with the attendee's node key, so code that reads
     * it before that step sees null.
     */
    private String userId;
    @SerializedName(fieldName = "title")
    private String title;
    @SerializedName(fieldName = "sub_title")
    private String subTitle;
    @SerializedName(fieldName = "description")
    private String description;
    @SerializedName(fieldName = "email_address")
    private String emailAddress;
    /**
     * Field and key names differ here (phoneNumber from mobile_number, web from website_address),
     * so renaming a field must leave fieldName as it is or the value no longer lines up with its
     * key.
     */
    @SerializedName(fieldName = "mobile_number")
    private String phoneNumber;
    @SerializedName(fieldName = "website_address")
    private String web;
    @SerializedName(fieldName = "icon_small")
    private String iconSmall;
    /**
     * Stored as text rather than a flag, so any check-in test compares strings; a missing key
     * leaves it null, not an empty string.
     */
    @SerializedName(fieldName = "checked_in")
    private String checkedIn;
    /**
     * Primitive flags, so a missing key reads false.
     */
    @SerializedName(fieldName = "is_admin")
    private boolean admin;
    @SerializedName(fieldName = "is_deleted")
    private boolean deleted;
    @SerializedName(fieldName = "is_speaker")
    private boolean speaker;

    /**
     * Fields are set one by one through the setters after this empty constructor runs; no value is
     * checked on the way in.
     */
    public Attendee() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getIconSmall() {
        return iconSmall;
    }

    public void setIconSmall(String iconSmall) {
        this.iconSmall = iconSmall;
    }

    public String getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(String checkedIn) {
        this.checkedIn = checkedIn;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }
}
