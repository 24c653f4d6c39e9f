package com.selnovo.models.db;

import java.io.Serializable;

/**
 * Overlay offered when a picture is posted: type "graphic" is an image filter, any other type a
 * text overlay. It travels in an Intent as part of an ArrayList, hence Serializable.
 */
public class Filter implements IModel, Serializable {

    @SerializedName(fieldName = "url")
    private String url;
    @SerializedName(fieldName = "type")
    private String type;

    public Filter() {
    }

    /**
     * EventNewPostPresenter appends a Filter(null, null) to each list as the "no filter" entry.
     */
    public Filter(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
