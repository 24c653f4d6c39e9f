package com.selnovo.views;

import android.content.Context;

/**
 * View Interface for the profile bio screen
 */
public interface IProfileBioView {
    public void setColorScheme(String color);

    public void saveDetails();

    public Context getAppContext();

    /**
     * Registration results come back here; the failure callback carries no details.
     */
    public void successRegistration();

    public void unSuccessRegistration();

}
