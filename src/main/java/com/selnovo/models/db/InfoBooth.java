/*
 * Data holder for one info booth: title, description, icon, page and order come from their
 * SerializedName keys, while the booth id stays null until it is set.
 */
package com.selnovo.models.db;

/**
 * Info booth entry of an event page. infoboothId is the node key, set by EventInfoboothManager;
 * order sorts the booths (InfoBoothComparator).
 */
public class InfoBooth implements IModel {

    private String infoboothId;
    @SerializedName(fieldName = "title")
    private String title;
    @SerializedName(fieldName = "description")
    private String description;
    @SerializedName(fieldName = "icon")
    private String icon;
    /**
     * Links the booth to its event page through the same page_id key that the contact and map
     * models carry.
     */
    @SerializedName(fieldName = "page_id")
    private String pageId;
    /**
     * A long that defaults to 0 when the key is missing, so such a booth sorts as if its order
     * were 0, tied with any booth given that value.
     */
    @SerializedName(fieldName = "order")
    private long order;

    public InfoBooth() {
    }

    public String getInfoboothId() {
        return infoboothId;
    }

    public void setInfoboothId(String infoboothId) {
        this.infoboothId = infoboothId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
