/*
 * Callbacks a host screen implements so other components can show a fragment, dialog or toast,
 * refresh the profile photo from a Profile, and add or remove
 * EventMainActivity.SearchActionCallback observers.
 */
package com.selnovo.listeners;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.models.net.Profile;

public interface IEventMainControllerListener {
    void showFragment(Fragment fragment);

    void updateUserProfilePhoto(Profile myProfile);

    void addObserver(EventMainActivity.SearchActionCallback actionCallback);

    void removeObserver(EventMainActivity.SearchActionCallback actionCallback);

    void showDialog(Dialog popupDialog);

    void showToast(String msg);

}
