package com.selnovo.models.db;

import java.io.Serializable;
import java.util.List;

/**
 * Link preview of a feed post (title, link, image and site icon), filled from a crawled page. It is
 * not stored in the database; Gson carries it between screens, so the field names are its JSON
 * names.
 */
public class UrlPreview implements Serializable {

    private String title;
    private String link;
    private String imgUrl;
    private String logo;

    public UrlPreview() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Takes the first image of a crawled page; an empty list gives "".
     */
    public void setImgUrl(List<String> images) {
        this.imgUrl = (images == null || images.isEmpty()) ? "" : images.get(0);
    }
}
