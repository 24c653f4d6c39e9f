/*
 * Holds one speaker's profile for display. The annotated fields carry stored keys, while userId
 * and the two Bitmap fields have no SerializedName and get their values from other code. Every
 * member is a plain getter or setter with no checks, so null strings pass through unchanged.
 */
package com.selnovo.models.db;

import android.graphics.Bitmap;

/**
 * Speaker of an event. userId is the node key, set by EventSpeakersManager and SpeakersPresenter.
 * The two bitmaps are decoded icons kept in memory only.
 */
public class Speaker implements IModel {

    /**
     * Without the annotation this value is not among the keyed fields, and it stays null until it
     * is set.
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
     * The flag and emailAddress are separate fields, and nothing in this class blanks the address
     * when the flag is false, so code that displays the address has to test this flag itself.
     */
    @SerializedName(fieldName = "show_email")
    private boolean showEmail;
    @SerializedName(fieldName = "mobile_number")
    private String mobileNumber;
    @SerializedName(fieldName = "website_address")
    private String websiteAddress;
    @SerializedName(fieldName = "facebook_account")
    private String facebookAccount;
    @SerializedName(fieldName = "twitter_account")
    private String twitterAccount;
    @SerializedName(fieldName = "linkedin_account")
    private String linkedinAccount;
    /**
     * Stored as text only; nothing in this class loads or decodes it.
     */
    @SerializedName(fieldName = "icon")
    private String icon;
    @SerializedName(fieldName = "icon_small")
    private String iconSmall;
    /**
     * A stored id string only; the class keeps no reference to the object it names.
     */
    @SerializedName(fieldName = "page_id")
    private String pageId;
    /**
     * Bitmaps are held by reference, so setting a new one drops this object's hold on the old one
     * without recycling it.
     */
    private Bitmap fullIconBitmap;
    private Bitmap smallIconBitmap;

    /**
     * Leaves every String and Bitmap null and showEmail false until the setters run.
     */
    public Speaker() {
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

    public boolean isShowEmail() {
        return showEmail;
    }

    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public void setWebsiteAddress(String websiteAddress) {
        this.websiteAddress = websiteAddress;
    }

    public String getFacebookAccount() {
        return facebookAccount;
    }

    public void setFacebookAccount(String facebookAccount) {
        this.facebookAccount = facebookAccount;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    public String getLinkedinAccount() {
        return linkedinAccount;
    }

    public void setLinkedinAccount(String linkedinAccount) {
        this.linkedinAccount = linkedinAccount;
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

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Returns null until a bitmap has been set, so callers need a fallback for that case.
     */
    public Bitmap getFullIconBitmap() {
        return fullIconBitmap;
    }

    public void setFullIconBitmap(Bitmap fullIconBitmap) {
        this.fullIconBitmap = fullIconBitmap;
    }

    public Bitmap getSmallIconBitmap() {
        return smallIconBitmap;
    }

    /**
     * Replaces only the small bitmap; the full bitmap stays as it is.
     */
    public void setSmallIconBitmap(Bitmap smallIconBitmap) {
        this.smallIconBitmap = smallIconBitmap;
    }
}
