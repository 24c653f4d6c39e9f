/*
 * Keeps a map from URL to local file path in the app's default SharedPreferences and checks
 * network connectivity. getStoredPath and savePath load the preferences on first use, so callers
 * need not call initSharedPrefs first. isVideoDownloaded becomes true once savePath has stored a
 * path for that URL.
 */
package com.selnovo.autoplayvideos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class AAH_Utils {

    private static SharedPreferences sharedPrefs;

    protected static void initSharedPrefs(Context ctx) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    protected static String getStoredPath(Context ctx, String url) {
        if (sharedPrefs == null) {
            initSharedPrefs(ctx);
        }

        // Returns null when no path was saved for this URL, which isVideoDownloaded treats as not
        // downloaded.
        return sharedPrefs.getString(url, null);
    }

    protected static void savePath(Context ctx, String url, String path) {
        if (sharedPrefs == null) {
            initSharedPrefs(ctx);
        }

        sharedPrefs.edit().putString(url, path).apply();
    }

    public static boolean isVideoDownloaded(Context ctx, String url) {
        return getStoredPath(ctx, url) != null;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // When there is no active network, the result is false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
