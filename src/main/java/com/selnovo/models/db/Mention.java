/*
 * Holds a mention's text and user id; getMap returns a new HashMap holding only mention_text, and
 * only when that text is non-null, so the map is empty otherwise and never includes the user id.
 */
package com.selnovo.models.db;

import java.io.Serializable;
import java.util.HashMap;

public class Mention implements IModel, Serializable {

    private String userId;
    @SerializedName(fieldName = "mention_text") private String mentionText;

    public String getMentionText() {
        return mentionText;
    }

    public void setMentionText(String mentionText) {
        this.mentionText = mentionText;
    }

    public HashMap<String, Object> getMap() {
        HashMap<String, Object> result = new HashMap<>();

        if (getMentionText() != null) {
            result.put("mention_text", getMentionText());
        }

        return result;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
