/*
 * Startup callbacks: show the event, route to auth, single-event, secured single-event or
 * multi-event flows, log out, or report errors.
 */
package com.selnovo.views;

import android.content.Context;

public interface ISplashActivity {

    void showEvent();

    void startWithAuth();

    void startSingleEventApp();

    void startSecuritySingleEventApp();

    void startMultiEventApp();

    void logOutUser();

    void showErrorDialog();

    Context getAppContext();

    void showAlertAccessDenied(String messageInfo);
}
