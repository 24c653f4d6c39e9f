package com.selnovo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide state shared between the push service and the screens: the foreground status used for
 * session analytics and the data of the last push notification that opened or reached the app.
 */
public class AppUtils {

    /**
     * Foreground state of the app. START is set by the launcher, OPENED on every resume and PAUSED
     * when the whole app goes to background.
     */
    public enum APP_STATUS {
        START, OPENED, PAUSED
    }

    public static APP_STATUS appStatus = APP_STATUS.START;

    /**
     * Start of the current foreground span, used to measure the session duration.
     */
    public static Date startTime = new Date();

    /**
     * Set when a push notification has to be handled by the next screen that loads its data.
     */
    public static boolean bFromNotification = false;

    /**
     * Set when the notification arrived while the app was in background.
     */
    public static boolean FromBgNotification = false;

    /**
     * Data of the last push notification ("type", "event_id", "title", "body", ...).
     */
    public static HashMap<String, String> bNotificationData = new HashMap<>();

    /**
     * Returns whole seconds between the two dates, for example 10:00:00 and 10:07:00 give 420.
     */
    public static long getDifferenceInSeconds(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        return (endDate.getTime() - startDate.getTime()) / 1000;
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Screen size in pixels.
     */
    public static Size getDeviceDimension(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
