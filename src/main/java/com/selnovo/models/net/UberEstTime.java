/*
 * Gson model for a time-estimates response: the JSON "times" array is read into drivers, which a
 * getter and setter expose.
 */
package com.selnovo.models.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UberEstTime {
    @SerializedName("times")
    private List<UberEstimatesTime> drivers;

    public List<UberEstimatesTime> getDrivers() {
        return drivers;
    }

    public void setDrivers(List<UberEstimatesTime> drivers) {
        this.drivers = drivers;
    }
}
