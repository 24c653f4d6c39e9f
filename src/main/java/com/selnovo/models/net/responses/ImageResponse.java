package com.selnovo.models.net.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnovo.models.net.Images;

/**
 * Reply of the image upload: the URLs of the stored image.
 */
public class ImageResponse {

    @SerializedName("images")
    @Expose
    private Images images;

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }
}
