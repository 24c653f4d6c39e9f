package com.selnovo.linkPreview;

/**
 * What {@link TextCrawler} found on a page. Every field is "" when the page did not have it.
 */
public class SourceContent {

    private String finalUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private String images = "";
    private String favicon = "";

    /**
     * The address the page was read from, after redirects.
     */
    public String getFinalUrl() {
        return finalUrl;
    }

    void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    /**
     * The page's canonical address: its canonical link, else its og:url, else the final URL.
     */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * The page's preview image as an absolute URL: its og:image, else its first img tag.
     */
    public String getImages() {
        return images;
    }

    void setImages(String images) {
        this.images = images;
    }

    /**
     * The absolute URL of the icon the page links to.
     */
    public String getFavicon() {
        return favicon;
    }

    void setFavicon(String favicon) {
        this.favicon = favicon;
    }
}
