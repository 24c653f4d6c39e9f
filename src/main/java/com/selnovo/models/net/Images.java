package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnovo.models.db.Picture;

import java.util.HashMap;
import java.util.Map;

/**
 * URLs of an uploaded image in full and small size, as the image upload returns them. getMap gives
 * the picture map a chat message stores, under Picture's keys.
 */
public class Images {

    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("small_image")
    @Expose
    private String smallImage;

    public Images() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    /**
     * Null URLs are left out.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        if (getImage() != null) {
            map.put(Picture.PICTURE_URL, getImage());
        }
        if (getSmallImage() != null) {
            map.put(Picture.PICTURE_SMALL_URL, getSmallImage());
        }
        return map;
    }
}
