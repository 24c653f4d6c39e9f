/*
 * Holds a posted video's remote URL, size and preview image, which getMap turns into the map that
 * Post.getMap stores under a video key. videoId gives that key when editing a post. localUrl and
 * seekTo are kept on the object but never written.
 */
package com.selnovo.models.db;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PostVideo implements IModel, Serializable {

    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_WIDTH = "video_width";
    public static final String PREVIEW_IMAGE_URL = "preview_image_url";
    public static final String VIDEO_HEIGHT = "video_height";

    @SerializedName(fieldName = VIDEO_URL)
    private String videoUrl;

    /**
     * Width and height default to 0, not -1 as in Picture, so getMap's -1 check lets an unset size
     * through and writes 0.
     */
    @SerializedName(fieldName = VIDEO_WIDTH)
    private long videoWidth;

    @SerializedName(fieldName = VIDEO_HEIGHT)
    private long videoHeight;

    @SerializedName(fieldName = PREVIEW_IMAGE_URL)
    private String previewImageUrl;

    /**
     * Used by Post.getMap as the key of this video when editing a post; when null, Post pushes a
     * new key.
     */
    private String videoId;

    /**
     * Not annotated and never put into the map, like seekTo below.
     */
    private String localUrl;

    private int seekTo;


    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(long videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public void setVideoHeight(long videoHeight) {
        this.videoHeight = videoHeight;
    }

    public long getVideoHeight() {
        return videoHeight;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Builds a new map on every call; null URLs are skipped. Example: only a video URL set gives
     * {video_url=..., video_height=0, video_width=0}.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        if (getVideoUrl() != null) {
            map.put(VIDEO_URL, getVideoUrl());
        }


        if (getVideoHeight() != -1) {
            map.put(VIDEO_HEIGHT, getVideoHeight());
        }

        if (getVideoWidth() != -1) {
            map.put(VIDEO_WIDTH, getVideoWidth());
        }
        if (getPreviewImageUrl() != null) {
            map.put(PREVIEW_IMAGE_URL, getPreviewImageUrl());
        }
        // Logs the whole map under the tag VIDEO on every call.
        Log.d("VIDEO", map.toString());
        return map;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getSeekTo() {
        return seekTo;
    }

    public void setSeekTo(int seekTo) {
        this.seekTo = seekTo;
    }
}
