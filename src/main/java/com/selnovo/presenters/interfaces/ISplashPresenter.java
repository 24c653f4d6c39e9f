/*
 * Declares the splash presenter: check auth and token expiry, load config, log in or out, release.
 */
package com.selnovo.presenters.interfaces;

public interface ISplashPresenter {
    void getAccess(String email, String password);

    void getConf();

    void checkAuth();

    void logOut();

    void checkTokenExpire();

    void release();

}
