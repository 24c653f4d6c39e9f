/*
 * Shows one shared, non-cancellable progress dialog at a time and closes it on request or after
 * one minute. The spinner is tinted with the current event's colour scheme, or with the app colour
 * when there is none. Both methods share static state: the dialog, the colour and a Handler that
 * holds the pending timeout. The context passed in must be an Activity, because it is cast to
 * check whether it has been destroyed.
 */
package com.selnovo.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.widget.ProgressBar;

import com.selnovo.R;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

/**
 * class for Helper showing dialogs
 */
public class HCDialogsHelper {

    /**
     * constant define how fast will be closed dialog
     */
    public static final int DIALOG_DELAY = 500;

    private static Dialog progressDialog;
    /**
     * Handler() binds to the Looper of the thread that first loads this class, and that thread
     * runs the timeout.
     */
    private static Handler timeoutHandler = new Handler();

    /**
     * Kept between calls, so when there is no current event the last colour used is kept instead
     * of switching to the app colour.
     */
    private static String color;

    /**
     * Timeout after which the progress dialog is dismissed
     */
    private static final long DIALOG_TIMEOUT = 1 * 60 * 1000;

    /**
     * Show progress dialog
     *
     * @param context context from which dialog is called
     * @param message text on progress bar dialog
     */
    public static void showProgressDialog(final Context context, String message) {
        try {
            // A context that is not an Activity throws ClassCastException, which the catch below
            // prints.
            if (!((Activity) context).isDestroyed()) {
                if (AppSingleton.getInstance().getCurrentEvent() != null) {
                    color = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
                }
                if (color == null) {
                    color = AppSingleton.getInstance().getAppColor();
                }

                // While a dialog is showing, further calls do nothing and its message is not
                // replaced.
                if (progressDialog == null || !progressDialog.isShowing()) {

                    progressDialog = new Dialog(context);
                    progressDialog.setContentView(R.layout.progress_dialog);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    HCTextView tvMessage = (HCTextView) progressDialog.findViewById(R.id.tvMessage);
                    tvMessage.setText(message);

                    ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar);
                    // setIndeterminateTintList needs API 21; older devices keep the default
                    // spinner colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressBar.setIndeterminateTintList(ColorStateList.valueOf(CommonUtils.parseColor(color)));
                    }

                    progressDialog.show();

                    // Drops any earlier timeout so that only the latest dialog is timed: 1 * 60 *
                    // 1000 = 60000 ms after it appears.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!((Activity) context).isDestroyed()) {
                                dismissProgressDialog();
                            }
                        }
                    }, DIALOG_TIMEOUT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close progress dialog
     */
    public static void dismissProgressDialog() {
        try {
            // Cancels the pending timeout even when no dialog is showing.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Clearing the reference lets the next show call build a fresh dialog for that
                // caller's context.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
