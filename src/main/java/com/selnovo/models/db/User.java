/*
 * Holds a user profile as a Realm-backed object in which every field is a string. Each public
 * getter or setter does nothing but call the matching realmGet$ or realmSet$ method that
 * UserRealmProxyInterface requires. Those methods read and write the plain fields here, so a
 * subclass that overrides them takes over where values come from and go to, while the public
 * accessors stay the same. Every field carries a SerializedName key, and some also carry Gson's
 * Expose, which matters only to a Gson instance set to exclude fields without it.
 */
package com.selnovo.models.db;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;

public class User extends RealmObject implements IModel, UserRealmProxyInterface {
    /**
     * Mapped from the source key id, not user_id; the Java field and its accessors use the name
     * userId.
     */
    @Expose
    @SerializedName(fieldName = "id")
    private String userId;

    @Expose
    @SerializedName(fieldName = "sub_title")
    private String subTitle;

    /**
     * The description and the social account fields lack Expose. A Gson set to require Expose
     * skips them while still handling the exposed id, contact, icon and title fields.
     */
    @SerializedName(fieldName = "description")
    private String description;
    @SerializedName(fieldName = "googleplus_account")
    private String googlePlusAccount;
    @SerializedName(fieldName = "facebook_account")
    private String facebookAccount;
    @SerializedName(fieldName = "linkedin_account")
    private String linkedinAccount;
    /**
     * The source key mobile_number is stored as phoneNumber.
     */
    @Expose
    @SerializedName(fieldName = "mobile_number")
    private String phoneNumber;
    @Expose
    @SerializedName(fieldName = "icon")
    private String icon;
    @Expose
    @SerializedName(fieldName = "icon_small")
    private String iconSmall;
    @Expose
    @SerializedName(fieldName = "email_address")
    private String emailAddress;
    @Expose
    @SerializedName(fieldName = "title")
    private String title;
    @Expose
    @SerializedName(fieldName = "website_address")
    private String websiteAddress;
    /**
     * Like the other social accounts, twitter_account has no Expose.
     */
    @SerializedName(fieldName = "twitter_account")
    private String twitterAccount;

    /**
     * Goes through realmGet$userId rather than the field, so an overriding realmGet$userId decides
     * the result.
     */
    public String getUserId() {
        return realmGet$userId();
    }

    /**
     * Writes follow the same routing: realmSet$userId receives the value, and the field changes
     * only if that method is not overridden.
     */
    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getWebsiteAddress() {
        return realmGet$websiteAddress();
    }

    public void setWebsiteAddress(String websiteAddress) {
        realmSet$websiteAddress(websiteAddress);
    }

    public String getSubTitle() {
        return realmGet$subTitle();
    }

    public void setSubTitle(String subTitle) {
        realmSet$subTitle(subTitle);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    public String getIconSmall() {
        return realmGet$iconSmall();
    }

    public void setIconSmall(String iconSmall) {
        realmSet$iconSmall(iconSmall);
    }

    public String getEmailAddress() {
        return realmGet$emailAddress();
    }

    public void setEmailAddress(String emailAddress) {
        realmSet$emailAddress(emailAddress);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        realmSet$phoneNumber(phoneNumber);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getLinkedinAccount() {
        return realmGet$linkedinAccount();
    }

    public void setLinkedinAccount(String linkedinAccount) {
        realmSet$linkedinAccount(linkedinAccount);
    }

    /**
     * The field name uses a capital P, googlePlusAccount, while Sponsor names its field for the
     * same source key googleplusAccount, so each class must be called through its own accessor
     * names.
     */
    public String getGooglePlusAccount() {
        return realmGet$googlePlusAccount();
    }

    public void setGooglePlusAccount(String googlePlusAccount) {
        realmSet$googlePlusAccount(googlePlusAccount);
    }

    public String getTwitterAccount() {
        return realmGet$twitterAccount();
    }

    public void setTwitterAccount(String twitterAccount) {
        realmSet$twitterAccount(twitterAccount);
    }

    public String getFacebookAccount() {
        return realmGet$facebookAccount();
    }

    public void setFacebookAccount(String facebookAccount) {
        realmSet$facebookAccount(facebookAccount);
    }

    /**
     * Each realmGet$ method below returns its field directly, with no null handling.
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$emailAddress() {
        return emailAddress;
    }

    @Override
    public String realmGet$facebookAccount() {
        return facebookAccount;
    }

    @Override
    public String realmGet$googlePlusAccount() {
        return googlePlusAccount;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$iconSmall() {
        return iconSmall;
    }

    @Override
    public String realmGet$linkedinAccount() {
        return linkedinAccount;
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public String realmGet$subTitle() {
        return subTitle;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$twitterAccount() {
        return twitterAccount;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$websiteAddress() {
        return websiteAddress;
    }

    /**
     * Each realmSet$ method below assigns its argument straight to the field; a null is stored as
     * given and nothing is validated.
     */
    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$emailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public void realmSet$facebookAccount(String facebookAccount) {
        this.facebookAccount = facebookAccount;
    }

    @Override
    public void realmSet$googlePlusAccount(String googlePlusAccount) {
        this.googlePlusAccount = googlePlusAccount;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$iconSmall(String iconSmall) {
        this.iconSmall = iconSmall;
    }

    @Override
    public void realmSet$linkedinAccount(String linkedinAccount) {
        this.linkedinAccount = linkedinAccount;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$subTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$twitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    /**
     * Stores the id without any check, so this class never detects two User objects holding the
     * same userId.
     */
    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$websiteAddress(String websiteAddress) {
        this.websiteAddress = websiteAddress;
    }
}
