/*
 * Holds one exhibitor's profile for an event: category, title, description, stand, contact
 * details, social accounts, icons and an email flag, each behind a plain getter and setter with no
 * checks or derived values. Every field but id carries a SerializedName fieldName naming its
 * snake_case key, and the Java names mostly follow those keys, with googlePlusAccount paired with
 * googleplus_account. Nothing here checks formats, so an email, phone number or website may hold
 * any string, including null.
 */
package com.selnovo.models.db;

/**
 * Exhibitor class to store information about Events Exhibitors
 */
public class Exhibitor implements IModel {

    @SerializedName(fieldName = "category") private String category;
    @SerializedName(fieldName = "description") private String description;
    /**
     * The only field without a SerializedName key; it is filled only through setId.
     */
    private String id;
    @SerializedName(fieldName = "email_address") private String emailAddress;
    @SerializedName(fieldName = "facebook_account") private String facebookAccount;
    @SerializedName(fieldName = "googleplus_account") private String googlePlusAccount;
    /**
     * Two independent image references are kept, and setting one leaves the other unchanged.
     */
    @SerializedName(fieldName = "icon") private String icon;
    @SerializedName(fieldName = "icon_small") private String iconSmall;
    @SerializedName(fieldName = "linkedin_account") private String linkedinAccount;
    @SerializedName(fieldName = "mobile_number") private String mobileNumber;
    /**
     * Keyed page_id, the same key EventsMap uses, though there the field and its accessors keep
     * the underscore, as in getPage_id.
     */
    @SerializedName(fieldName = "page_id") private String pageId;
    /**
     * A primitive boolean, so it is false until set and cannot be null; its getter takes the isX
     * form, isSendEmail.
     */
    @SerializedName(fieldName = "send_email") private boolean sendEmail;
    /**
     * Kept as a String rather than a number, so stand labels with letters or leading zeros such as
     * 04 stay unchanged.
     */
    @SerializedName(fieldName = "stand_number") private String standNumber;
    @SerializedName(fieldName = "title") private String title;
    @SerializedName(fieldName = "twitter_account") private String twitterAccount;
    @SerializedName(fieldName = "website_address") private String websiteAddress;

    public String getGooglePlusAccount() {
        return googlePlusAccount;
    }

    public void setGooglePlusAccount(String googlePlusAccount) {
        this.googlePlusAccount = googlePlusAccount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getFacebookAccount() {
        return facebookAccount;
    }

    public void setFacebookAccount(String facebookAccount) {
        this.facebookAccount = facebookAccount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSmall() {
        return iconSmall;
    }

    public void setIconSmall(String iconSmall) {
        this.iconSmall = iconSmall;
    }

    public String getLinkedinAccount() {
        return linkedinAccount;
    }

    public void setLinkedinAccount(String linkedinAccount) {
        this.linkedinAccount = linkedinAccount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getStandNumber() {
        return standNumber;
    }

    public void setStandNumber(String standNumber) {
        this.standNumber = standNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public void setWebsiteAddress(String websiteAddress) {
        this.websiteAddress = websiteAddress;
    }
}
