/*
 * Holds one sponsor record as plain fields with getters and setters and no logic of its own. Each
 * field except sponsorId carries a SerializedName key naming its source field; sponsorId has no
 * key and is set only through setSponsorId. Contact details, social accounts, icons and a banner
 * image with its link are kept as strings, and sendEmail is the only flag.
 */
package com.selnovo.models.db;

public class Sponsor implements IModel {

    @SerializedName(fieldName = "category_id")
    private String  categoryId;
    @SerializedName(fieldName = "description")
    private String  description;
    @SerializedName(fieldName = "email_address")
    private String  emailAddress;
    @SerializedName(fieldName = "facebook_account")
    private String  facebookAccount;
    @SerializedName(fieldName = "icon")
    private String  icon;
    @SerializedName(fieldName = "icon_small")
    private String  iconSmall;
    @SerializedName(fieldName = "linkedin_account")
    private String  linkedinAccount;
    /**
     * The source key mobile_number fills a field named mobilePhone, which getMobilePhone and
     * setMobilePhone expose.
     */
    @SerializedName(fieldName = "mobile_number")
    private String  mobilePhone;
    @SerializedName(fieldName = "page_id")
    private String  pageId;
    /**
     * Boolean read from send_email; it stays false when never set.
     */
    @SerializedName(fieldName = "send_email")
    private boolean sendEmail;
    /**
     * No SerializedName key, so setSponsorId is the only way to fill it.
     */
    private String  sponsorId;
    @SerializedName(fieldName = "title")
    private String  title;
    /**
     * The key googleplus_account maps to googleplusAccount with a lowercase p. User names its
     * field for the same key googlePlusAccount, so the accessor names differ between the two
     * classes.
     */
    @SerializedName(fieldName = "googleplus_account")
    private String  googleplusAccount;
    @SerializedName(fieldName = "twitter_account")
    private String  twitterAccount;
    @SerializedName(fieldName = "website_address")
    private String  websiteAddress;
    @SerializedName(fieldName = "sponsor_banner_image")
    private String sponsorBannerImage;
    /**
     * The field keeps the underscore name sponsor_banner_link, while its accessors are named
     * getSponsorBannerLink and setSponsorBannerLink, so accessor names do not follow the field
     * name here.
     */
    @SerializedName(fieldName = "sponsor_banner_link")
    private String sponsor_banner_link;

    /**
     * The banner image and the banner link are independent strings; neither accessor checks
     * whether the other is set.
     */
    public String getSponsorBannerImage() {
        return sponsorBannerImage;
    }

    public void setSponsorBannerImage(String sponsorBannerImage) {
        this.sponsorBannerImage = sponsorBannerImage;
    }

    public String getSponsorBannerLink() {
        return sponsor_banner_link;
    }

    public void setSponsorBannerLink(String sponsor_banner_link) {
        this.sponsor_banner_link = sponsor_banner_link;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getGoogleplusAccount() {
        return googleplusAccount;
    }

    public void setGoogleplusAccount(String googleplusAccount) {
        this.googleplusAccount = googleplusAccount;
    }



    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
