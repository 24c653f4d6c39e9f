/*
 * Declares the OTP login presenter: resend the OTP, create a session from a token, log in, load
 * config and single-event data, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.AppConfig;

public interface ILoginOtpPresenter {
    AppConfig getAppConfig();

    void release();

    void getAccess(String email, String password);

    void getConfig();

    void createSession(String token);

    void resendOtp();

    void setForPatchAction(boolean patchAction);

    void getSingleEventData();
}
