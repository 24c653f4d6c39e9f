/*
 * Requests ride time estimates for a coordinate and returns the driver entry that
 * MinEstimatesDriverComparator ranks smallest.
 */
package com.selnovo.helpers;

import com.selnovo.comparators.MinEstimatesDriverComparator;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.net.UberEstTime;
import com.selnovo.models.net.UberEstimatesTime;

import java.io.IOException;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

public class UberHelper {
    /**
     * Synchronized on the class, so concurrent callers run one blocking request at a time. Because
     * execute() blocks, this must run off the Android main thread. Returns null on an unsuccessful
     * response or an IOException; an empty driver list makes Collections.min throw
     * NoSuchElementException.
     */
    public static synchronized UberEstimatesTime getMinEstTimeDriver(double lat, double lon){
        Call<UberEstTime> call = new NetworkManager().getEstimatesTime(lat, lon);
        UberEstimatesTime result = null;
        try {
            Response<UberEstTime> callResponse = call.execute();
            if(callResponse.isSuccessful()){
                result = Collections.min(callResponse.body().getDrivers(), new MinEstimatesDriverComparator());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
