/*
 * Data holder for one floor plan: title, subtitle and file location come from their SerializedName
 * keys, and pageId ties the map to its page.
 */
package com.selnovo.models.db;

/**
 * Indoor map (floor plan) file of an event page. id is the node key, set by the presenters.
 */
public class IndoorMap implements IModel {

    /**
     * The only field with no SerializedName, so it stays null until setId is called.
     */
    private String id;
    @SerializedName(fieldName = "title")
    private String title;
    @SerializedName(fieldName = "sub_title")
    private String subTitle;
    @SerializedName(fieldName = "file_url")
    private String fileUrl;
    @SerializedName(fieldName = "page_id")
    private String pageId;
    /**
     * A long because the database hands whole numbers over as Long; a node without list_order
     * reads 0. The getter and setter keep the underscore spelling getList_order and setList_order.
     */
    @SerializedName(fieldName = "list_order")
    private long listOrder;

    public IndoorMap() {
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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public long getList_order() {
        return listOrder;
    }

    public void setList_order(long listOrder) {
        this.listOrder = listOrder;
    }
}
