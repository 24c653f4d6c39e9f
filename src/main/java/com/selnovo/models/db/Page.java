/*
 * Holds one event page: its id, meta string, order, title, body text, visibility, notification
 * flag, points value and date strings. Pages are compared by content rather than id: equals
 * matches pageMeta and title ignoring case and pageOrder exactly, and ignores every other field.
 * Dates are kept as the strings given; nothing here parses or compares them.
 */
package com.selnovo.models.db;

import java.io.Serializable;

/**
 * Model class used to store information about Event Pages
 */
public class Page implements IModel, Serializable {

    private String id;
    @SerializedName(fieldName = "page_meta") private String pageMeta;
    /**
     * A long defaulting to 0; its accessors keep the underscore name, getMax_level_points.
     */
    @SerializedName(fieldName = "max_level_points") private long max_level_points;
    @SerializedName(fieldName = "notification") private boolean notification;
    @SerializedName(fieldName = "page_order") private long pageOrder;
    @SerializedName(fieldName = "title") private String title;
    @SerializedName(fieldName = "start_date") private String start_date;
    @SerializedName(fieldName = "scheduled_notification_date") private String scheduled_notification_date;
    @SerializedName(fieldName = "end_date") private String end_date;
    @SerializedName(fieldName = "text") private String text;
    @SerializedName(fieldName = "visibility") private String visibility;
    /**
     * Defaults to true, unlike the other booleans, so a page stays visible unless
     * setVisible(false) is called.
     */
    @SerializedName(fieldName = "visible") private boolean visible = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageMeta() {
        return pageMeta;
    }

    public void setPageMeta(String pageMeta) {
        this.pageMeta = pageMeta;
    }

    public long getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(long pageOrder) {
        this.pageOrder = pageOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o instanceof Page) {
            // A null pageMeta matches only another null pageMeta; otherwise case is ignored.
            boolean pagesMetaMatches = this.getPageMeta() == null ? ((Page) o).getPageMeta() == null : this.getPageMeta().equalsIgnoreCase(((Page) o).getPageMeta());
            // Example: meta "agenda", order 2, title "Day 1" equals meta "AGENDA", order 2, title
            // "day 1" even with different ids, while order 3 against 2 makes them unequal.
            boolean pagesOrder = this.getPageOrder() == ((Page) o).getPageOrder();
            boolean pagesTitleMatch = this.getTitle() == null ? ((Page) o).getTitle() == null : this.getTitle().equalsIgnoreCase(((Page) o).getTitle());
            if (!pagesMetaMatches || !pagesOrder || !pagesTitleMatch) {
                result = false;
            }

        } else {
            // A null or non-Page argument falls back to Object.equals, which is identity, so null
            // gives false.
            result = super.equals(o);
        }

        return result;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getScheduled_notification_date() {
        return scheduled_notification_date;
    }

    public void setScheduled_notification_date(String scheduled_notification_date) {
        this.scheduled_notification_date = scheduled_notification_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getMax_level_points() {
        return max_level_points;
    }

    public void setMax_level_points(long max_level_points) {
        this.max_level_points = max_level_points;
    }
}
