package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error reply of the session call: the HTTP status and the error object.
 */
public class ParentModel {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("error")
    @Expose
    private Error error;

    public ParentModel() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
