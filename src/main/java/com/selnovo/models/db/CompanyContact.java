/*
 * Data holder for one contact person; the annotated fields take the values of the database keys
 * named in SerializedName, and text fields whose key is missing stay null.
 */
package com.selnovo.models.db;

/**
 * Contact person shown on a contact-us page. id has no SerializedName: EventContactUsPresenter sets
 * it from the node key.
 */
public class CompanyContact implements IModel {

    /**
     * The only field here with no SerializedName, so it stays null until setId is called with the
     * node key.
     */
    private String id;
    @SerializedName(fieldName = "title")
    private String title;
    @SerializedName(fieldName = "sub_title")
    private String subTitle;
    @SerializedName(fieldName = "email_address")
    private String emailAddress;
    /**
     * Reads the mobile_number key, the same one Attendee maps to phoneNumber.
     */
    @SerializedName(fieldName = "mobile_number")
    private String mobileNumber;
    @SerializedName(fieldName = "icon_small")
    private String iconSmall;
    /**
     * Uses the same page_id key as ContactDetails, so a page's contacts and its description and
     * logo line up by this one value.
     */
    @SerializedName(fieldName = "page_id")
    private String pageId;

    public CompanyContact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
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
}
