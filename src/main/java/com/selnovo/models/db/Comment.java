/*
 * Models one comment with its text, author details, pictures, likes and mentions, and builds the
 * map that is written when a comment is posted. The string constants serve twice, as the source
 * keys in the field annotations and as the keys getMap writes, so renaming one changes both
 * reading and writing. getMap reads the fields through getters and takes each Mention's own map,
 * keyed by that mention's user id.
 */
package com.selnovo.models.db;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Comment implements IModel , Serializable {

    public static final String TEXT = "text";
    public static final String FULL_NAME = "full_name";
    public static final String USER_AVATAR = "avatar";
    public static final String USER_AVATAR_SMALL = "avatar_small";
    public static final String PICTURES = "pictures";
    public static final String COMMENT_ID = "commentId";
    public static final String USER_ID = "user_id";
    public static final String CREATED_AT = "created_at";
    public static final String LIKES = "likes";
    public static final String MENTIONS = "mentions";

    /**
     * commentId, pictures and likes are annotated for reading, but getMap writes none of them.
     */
    @SerializedName(fieldName = COMMENT_ID)
    private String commentId;
    @SerializedName(fieldName = TEXT)
    private String text;
    @SerializedName(fieldName = FULL_NAME)
    private String fullName;
    @SerializedName(fieldName = PICTURES)
    private List<Picture> pictures;
    @SerializedName(fieldName = USER_AVATAR)
    private String userAvatar;
    @SerializedName(fieldName = USER_AVATAR_SMALL)
    private String userAvatarSmall;
    @SerializedName(fieldName = USER_ID)
    private String userId;
    @SerializedName(fieldName = CREATED_AT)
    private long createdAt;
    /**
     * Likes keyed by a string, each with a Boolean flag; the map is stored by reference.
     */
    @SerializedName(fieldName = LIKES)
    private HashMap<String, Boolean> likes;
    @SerializedName(fieldName = MENTIONS)
    private List<Mention> mentions;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatarSmall() {
        return userAvatarSmall;
    }

    public void setUserAvatarSmall(String userAvatarSmall) {
        this.userAvatarSmall = userAvatarSmall;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public HashMap<String, Boolean> getLikes() {
        return likes;
    }

    public void setLikes(HashMap<String, Boolean> likes) {
        this.likes = likes;
    }

    /**
     * Builds a fresh map: each text field is added only when it is not null, so a missing field is
     * left out rather than written as null. For example, a comment with text and user id set but
     * no name or avatars yields three keys: text, created_at and user_id.
     */
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> commentMap = new HashMap<>();

        if (getText() != null) {
            commentMap.put(TEXT, getText());
        }
        if (getFullName() != null) {
            commentMap.put(FULL_NAME, getFullName());
        }
        // Always ServerValue.TIMESTAMP, a placeholder Firebase replaces with the server's clock on
        // write, so the local createdAt value is never sent.
        commentMap.put(CREATED_AT, ServerValue.TIMESTAMP);
        if (getUserAvatar() != null) {
            commentMap.put(USER_AVATAR, getUserAvatar());
        }
        if (getUserAvatarSmall() != null) {
            commentMap.put(USER_AVATAR_SMALL, getUserAvatarSmall());
        }
        if (getUserId() != null) {
            commentMap.put(USER_ID, getUserId());
        }
        // A null or empty mentions list adds no mentions key. Entries go into a nested map keyed
        // by each mention's user id, so two mentions with the same id keep only the later one.
        if (getMentions() != null && getMentions() != null &&!getMentions().isEmpty()) {
            HashMap<String, Object> mentionsMap = new HashMap<>();
            for (int i = 0; i < getMentions().size(); i++) {
                Mention mention = getMentions().get(i);
                mentionsMap.put(mention.getUserId(), mention.getMap());
            }
            commentMap.put(MENTIONS, mentionsMap);
        }
        return commentMap;
    }

    /**
     * This class has no setter for it, and getMap sends the server timestamp instead of it.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public void setMentions(List<Mention> mentions) {
        this.mentions = mentions;
    }

}
