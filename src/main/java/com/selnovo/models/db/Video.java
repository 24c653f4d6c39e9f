/*
 * Holds metadata about one video file: its name, MIME type, size and a Vimeo id and URL. It also
 * keeps the sessionId string that ties it to a session. All six fields are read through
 * SerializedName keys and exposed by plain getters and setters.
 */
package com.selnovo.models.db;

public class Video implements IModel {

    @SerializedName(fieldName = "mime_type")
    private String mimeType;
    @SerializedName(fieldName = "name")
    private String name;
    /**
     * Kept only as a string; nothing here loads or checks the matching Session.
     */
    @SerializedName(fieldName = "session_id")
    private String sessionId;
    /**
     * Holds whatever number the size key supplies, and is 0 when never set.
     */
    @SerializedName(fieldName = "size")
    private long size;
    @SerializedName(fieldName = "vimeo_id")
    private String vimeoId;
    @SerializedName(fieldName = "vimeo_url")
    private String vimeoUrl;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVimeoId() {
        return vimeoId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public String getVimeoUrl() {
        return vimeoUrl;
    }

    public void setVimeoUrl(String vimeoUrl) {
        this.vimeoUrl = vimeoUrl;
    }
}
