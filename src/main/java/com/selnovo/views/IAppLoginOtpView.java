/*
 * Callbacks for the one-time-password login screen: navigation, resend results, dialogs, colour
 * scheme, access alerts, and header setup from an AppConfig.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Event;

public interface IAppLoginOtpView {
    /**
     * A single boolean picks the mode for the next screen.
     */
    void callNextActivity(final boolean isEventMode);
    /**
     * Unlike the email login view's dialog, this one also receives an int status code.
     */
    void callDialog(String title, String message, int statusCode);
    void successResendPassword();
    void unSuccessResendPassword(String message);
    Context getAppContext();
    void startSecuritySingleEventApp(Event mAppEvent);
    void startSingleEventMode();
    void startMultiEventMode();
    void setColorScheme(String scheme);
    void showEvent();
    void showAlertAccessDenied(String message);
    void initHeaderView(AppConfig appConfig);
}
