/*
 * Maps a JSON "fields" object onto a private MetaDetails field, with no accessors.
 */
package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meta {
    @SerializedName("fields")
    @Expose
    private MetaDetails details;
}
