package com.selnovo.models.db;

/**
 * A container groups events under one title, logo and background colour. The id is the node key and
 * is set by the presenters, so it has no SerializedName.
 */
public class Container implements IModel {

    private String containerId;
    @SerializedName(fieldName = "title")
    private String title;
    @SerializedName(fieldName = "logo")
    private String logo;
    @SerializedName(fieldName = "background")
    private String background;
    @SerializedName(fieldName = "total_events")
    private long totalEvents;

    public Container() {
    }

    public String getContainer_id() {
        return containerId;
    }

    public void setContainer_id(String containerId) {
        this.containerId = containerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getTotal_events() {
        return totalEvents;
    }

    public void setTotal_events(long totalEvents) {
        this.totalEvents = totalEvents;
    }
}
