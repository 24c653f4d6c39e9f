package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product of Uber's time estimate reply. estimate is the pick-up time in seconds.
 */
public class UberEstimatesTime {

    @SerializedName("estimate")
    @Expose
    private long estimate;

    public UberEstimatesTime() {
    }

    public long getEstimate() {
        return estimate;
    }

    public void setEstimate(long estimate) {
        this.estimate = estimate;
    }

    /**
     * The estimate in whole minutes, rounded down: 410 s gives 6.
     */
    public long getMinutes() {
        return estimate / 60;
    }
}
