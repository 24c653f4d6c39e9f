package com.selnovo.models.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One message of a person-to-person chat room, under the keys that
 * FireBaseManager.sendNewMessageToP2PChat writes: user_id, message, pictures (a map of picture
 * maps) and created_at (server time in ms). messageId is the node key.
 */
public class Message implements IModel {

    public static final String IS_VIEWED = "is_viewed";

    private String messageId;
    @SerializedName(fieldName = "user_id")
    private String userId;
    @SerializedName(fieldName = "message")
    private String message;
    @SerializedName(fieldName = "pictures")
    private List<Picture> pictures;
    @SerializedName(fieldName = "created_at")
    private long createdAt;

    public Message() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Update that marks this message as viewed by its receiver.
     */
    public Map<String, Object> getMapForViewed() {
        Map<String, Object> map = new HashMap<>();
        map.put(IS_VIEWED, true);
        return map;
    }
}
