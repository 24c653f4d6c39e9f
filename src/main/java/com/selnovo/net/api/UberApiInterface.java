/*
 * Declares one Retrofit GET for time estimates around a start point, sent with a caller-supplied
 * Authorization header.
 */
package com.selnovo.net.api;

import com.selnovo.models.net.UberEstTime;
import com.selnovo.net.constants.UberRestApiConstants;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface UberApiInterface {

    /**
     * Both coordinates are primitives, so they are always sent; a latitude of 37.5 becomes
     * start_latitude=37.5 on v1/estimates/time.
     */
    @GET(UberRestApiConstants.GET_ESTIMATES_TIME_PATH)
    Call<UberEstTime> getEstimatesTime (
            @Header(UberRestApiConstants.AUTHORIZATION) String auth,
            @Query(UberRestApiConstants.START_LATITUDE) double latitude,
            @Query(UberRestApiConstants.START_LONGITUDE) double longitude
    );

}
