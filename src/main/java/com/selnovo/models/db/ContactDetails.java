/*
 * Data holder whose three fields all come from the keys named in SerializedName; unlike
 * CompanyContact it keeps no node key, so pageId is its only link to a page.
 */
package com.selnovo.models.db;

/**
 * Description and logo of a contact-us page, matched to its page by pageId.
 */
public class ContactDetails implements IModel {

    /**
     * Text shown as the page description; null when the node lacks the key.
     */
    @SerializedName(fieldName = "description")
    private String description;
    @SerializedName(fieldName = "icon")
    private String icon;
    @SerializedName(fieldName = "page_id")
    private String pageId;

    public ContactDetails() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
