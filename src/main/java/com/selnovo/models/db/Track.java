/*
 * A plain holder for one track's keyed fields plus two ids that carry no SerializedName. Every
 * member is a getter or setter with no checks.
 */
package com.selnovo.models.db;

/**
 * Agenda track. key is the node key; id is a number the presenters assign when tracks load.
 */
public class Track implements IModel {

    /**
     * A primitive long, so it reads 0 until a presenter sets it.
     */
    private long id;
    private String key;
    @SerializedName(fieldName = "title")
    private String title;
    /**
     * Kept as the stored string; nothing here parses it into a color, so its format is not
     * checked.
     */
    @SerializedName(fieldName = "color")
    private String color;
    @SerializedName(fieldName = "list_order")
    private long listOrder;

    public Track() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getListOrder() {
        return listOrder;
    }

    public void setListOrder(long listOrder) {
        this.listOrder = listOrder;
    }
}
