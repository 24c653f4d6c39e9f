/*
 * Callbacks for the email login screen: navigation targets after login, dialogs and access alerts,
 * results of password resend and registration, auth data completion, and an application Context
 * getter.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.net.responses.AuthResponse;

public interface IAppLoginEmailView {
    void redirectToProfile();
    void callDialog(String title, String message);
    void successResendPassword();
    void unSuccessResendPassword(String message);
    void successRegistration();
    /**
     * The error type comes before the message, and both are Strings, so swapping them still
     * compiles; keep the order.
     */
    void unSuccessRegistration(String errorType, String message);
    Context getAppContext();
    void setColorScheme(String scheme);
    void startSecuritySingleEventApp();
    void startMultiEventMode();
    void startSingleEventApp();
    void showEvent();
    void completeData(AuthResponse auth);
    void showAlertAccessDenied(String message);
}
