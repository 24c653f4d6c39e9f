/*
 * Holds the path, header name and query keys used by UberApiInterface.
 */
package com.selnovo.net.constants;

public class UberRestApiConstants {
    private static final String VERSION_API = "v1/";
    public static final String AUTHORIZATION = "Authorization";

    /**
     * Resolves to v1/estimates/time, since VERSION_API already ends in "/".
     */
    public static final String GET_ESTIMATES_TIME_PATH = VERSION_API + "estimates/time";

    public static final String START_LATITUDE = "start_latitude";
    public static final String START_LONGITUDE = "start_longitude";
}
