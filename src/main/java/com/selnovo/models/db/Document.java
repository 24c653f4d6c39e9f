package com.selnovo.models.db;

/**
 * File attached to a session, an exhibitor or a sponsor. The getter names keep the spelling their
 * callers use (getExihibitorId, getSponserId).
 */
public class Document implements IModel {

    @SerializedName(fieldName = "name")
    private String name;
    @SerializedName(fieldName = "mime_type")
    private String mimeType;
    @SerializedName(fieldName = "file_url")
    private String fileUrl;
    /**
     * Size in bytes. A double takes both whole (Long) and decimal (Double) values from the
     * database.
     */
    @SerializedName(fieldName = "size")
    private double size;
    @SerializedName(fieldName = "session_id")
    private String sessionId;
    @SerializedName(fieldName = "exhibitor_id")
    private String exihibitorId;
    @SerializedName(fieldName = "sponsor_id")
    private String sponserId;

    public Document() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExihibitorId() {
        return exihibitorId;
    }

    public void setExihibitorId(String exihibitorId) {
        this.exihibitorId = exihibitorId;
    }

    public String getSponserId() {
        return sponserId;
    }

    public void setSponserId(String sponserId) {
        this.sponserId = sponserId;
    }
}
