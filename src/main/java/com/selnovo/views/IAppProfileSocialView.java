/*
 * Callbacks for a social profile registration: success, failure with error type and message,
 * colour scheme, and an access alert.
 */
package com.selnovo.views;

import android.content.Context;

public interface IAppProfileSocialView {
    void unSuccessRegistration(String errorType, String message);
    Context getAppContext();
    void successRegistration();
    void setColorScheme(String scheme);
    void showAlertAccessDenied(String message);
}
