package com.selnovo.constants;

/**
 * Constant values shared by the app screens.
 */
public class AppConstants {

    /**
     * Group names of the user's events list.
     */
    public static final String UPCOMING = "Upcoming";
    public static final String PAST = "Past";
}
