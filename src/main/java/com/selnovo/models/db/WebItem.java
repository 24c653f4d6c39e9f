package com.selnovo.models.db;

/**
 * Web page entry of an event page: the URL to load and whether the page offers the QR scanner.
 */
public class WebItem implements IModel {

    @SerializedName(fieldName = "page_id")
    private String pageID;
    @SerializedName(fieldName = "url")
    private String url;
    @SerializedName(fieldName = "qr_scanner")
    private boolean qrScanner;

    public WebItem() {
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isQrScanner() {
        return qrScanner;
    }

    public void setQrScanner(boolean qrScanner) {
        this.qrScanner = qrScanner;
    }
}
