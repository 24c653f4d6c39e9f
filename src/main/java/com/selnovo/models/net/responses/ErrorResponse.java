/*
 * Gson model whose single field takes the JSON "error" object as an Error, read and replaced
 * through its accessors.
 */
package com.selnovo.models.net.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnovo.models.net.Error;

public class ErrorResponse {

    @SerializedName("error")
    @Expose
    private Error error;

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
