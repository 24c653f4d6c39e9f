/*
 * Holds a full-size and a small image URL with their pixel sizes, and turns them into a key/value
 * map through getMap for a database write. The four size fields start at -1, which getMap treats
 * as unset and leaves out, and null URLs are left out the same way. The Parcel constructor fills
 * the same fields from a parcel in a fixed order. picture_id is kept apart from the written map;
 * Post.getMap uses it as the child key of a picture in an existing post.
 */
package com.selnovo.models.db;

import android.os.Parcel;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Picture implements IModel, Serializable {

    /**
     * These constants are both the keys getMap writes and the names given to the fields through
     * SerializedName, so changing one changes the stored key.
     */
    public static final String PICTURE_URL = "picture_url";
    public static final String PICTURE_WIDTH = "picture_width";
    public static final String PICTURE_HEIGHT = "picture_height";
    public static final String PICTURE_SMALL_URL = "picture_small_url";
    public static final String PICTURE_SMALL_WIDTH = "picture_small_width";
    public static final String PICTURE_SMALL_HEIGHT = "picture_small_height";

    /**
     * Carries no annotation and is never written by getMap; Post.getMap uses it to key this
     * picture when editing a post, and pushes a new key when it is null.
     */
    private String picture_id;

    /**
     * -1 marks a size as unset, and getMap skips any size still at -1; a size of 0 is not -1 and
     * is written.
     */
    @SerializedName(fieldName = PICTURE_WIDTH)
    private long pictureWidth = -1;

    @SerializedName(fieldName = PICTURE_HEIGHT)
    private long pictureHeight = -1;

    @SerializedName(fieldName = PICTURE_SMALL_WIDTH)
    private long pictureSmallWidth = -1;

    @SerializedName(fieldName = PICTURE_SMALL_HEIGHT)
    private long pictureSmallHeight = -1;

    @SerializedName(fieldName = PICTURE_URL)
    private String pictureUrl;

    @SerializedName(fieldName = PICTURE_SMALL_URL)
    private String pictureSmallUrl;

    public Picture() {

    }

    /**
     * Only the full-size URL is set here. The small URL stays null.
     */
    public Picture(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }


    /**
     * The first argument becomes the full-size URL and the second the small URL; sizes stay at -1.
     */
    public Picture(String picture_url, String picture_small_Url) {
        this.pictureUrl = picture_url;
        this.pictureSmallUrl = picture_small_Url;
    }


    public long getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(long pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public long getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(long pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public long getPictureSmallWidth() {
        return pictureSmallWidth;
    }

    public void setPictureSmallWidth(long pictureSmallWidth) {
        this.pictureSmallWidth = pictureSmallWidth;
    }

    public long getPictureSmallHeight() {
        return pictureSmallHeight;
    }

    public void setPictureSmallHeight(long pictureSmallHeight) {
        this.pictureSmallHeight = pictureSmallHeight;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureSmallUrl() {
        return pictureSmallUrl;
    }

    public void setPictureSmallUrl(String pictureSmallUrl) {
        this.pictureSmallUrl = pictureSmallUrl;
    }

    /**
     * Builds a new HashMap on every call. Example: new Picture("a", "b") with width set to 640 and
     * the other sizes untouched gives {picture_url=a, picture_small_url=b, picture_width=640}.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        if (getPictureUrl() != null) {
            map.put(PICTURE_URL, getPictureUrl());
        }
        if (getPictureSmallUrl() != null) {
            map.put(PICTURE_SMALL_URL, getPictureSmallUrl());
        }

        if (getPictureHeight() != -1) {
            map.put(PICTURE_HEIGHT, getPictureHeight());
        }

        if (getPictureWidth() != -1) {
            map.put(PICTURE_WIDTH, getPictureWidth());
        }

        if (getPictureSmallHeight() != -1) {
            map.put(PICTURE_SMALL_HEIGHT, getPictureSmallHeight());
        }

        if (getPictureSmallWidth() != -1) {
            map.put(PICTURE_SMALL_WIDTH, getPictureSmallWidth());
        }
        // Logs the whole map under the tag PICTURE on every call.
        Log.d("PICTURE", map.toString());
        return map;
    }

    /**
     * Parcel reads are positional: two strings, then width, height, small width and small height
     * as longs, so the writer must use this exact order. picture_id is not read and stays null.
     */
    protected Picture(Parcel in) {
        pictureUrl = in.readString();
        pictureSmallUrl = in.readString();
        pictureWidth = in.readLong();
        pictureHeight = in.readLong();
        pictureSmallWidth = in.readLong();
        pictureSmallHeight = in.readLong();
    }


    public String getPicture_id() {
        return picture_id;
    }

    public void setPicture_id(String picture_id) {
        this.picture_id = picture_id;
    }
}
