/*
 * Declares the email login presenter: validate, check, register or patch an email, send an OTP,
 * load config, log in, check event passwords, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.temp.LoginEmail;

public interface ILoginEmailPresenter {

    void patchUser(String email);

    /**
     * Returns true or false for the given email string instead of reporting through a callback.
     */
    boolean validateEmail(String email);

    void checkEmail(LoginEmail email);

    void registerUser(String email);

    void sendOtp();

    void getConfig();

    void getAccess(String email, String password);

    void release();

    void checkEventSecurity(String eventId, String password);
}
