/*
 * Callbacks for a profile details screen: updating the logo from a Uri, reporting registration
 * success or failure, access-denied alerts, color scheme, and moving to logout, auth or
 * multi-event flows.
 */
package com.selnovo.views;

import android.content.Context;
import android.net.Uri;

/**
 * View Interface for the profile details screen
 */
public interface IProfileDetailsView {

    public Context getAppContext();

    public void changeUserLogo(Uri uri);

    public void showAlertAccessDenied(String validMessage);

    public void successRegistration();

    public void unSuccessRegistration(String einfo, String message);

    public void setColorScheme(String colorScheme);

    public void logOutUser();

    public void startWithAuth();

    public void startMultiEventMode();

    public void refreshUser();
}
