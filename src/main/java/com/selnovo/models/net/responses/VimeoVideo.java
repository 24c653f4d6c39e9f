package com.selnovo.models.net.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Vimeo oEmbed reply (vimeo.com/api/oembed.json) for a video: its thumbnail and numeric id.
 */
public class VimeoVideo {

    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnailUrl;
    /**
     * A JSON number in the reply; null when the reply has none.
     */
    @SerializedName("video_id")
    @Expose
    private Long videoId;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }
}
