/*
 * Declares the profile details presenter: log in, load config, update, save and subscribe a
 * profile, pick or remove a photo, list countries, log out and release.
 */
package com.selnovo.presenters.interfaces;

import android.content.Intent;

import com.selnovo.models.db.AppConfig;
import com.selnovo.models.net.Profile;

import java.util.List;

public interface IProfileDetailsPresenter {
    void getAccess(String email, String password);

    void getConf();

    void updateUserProfile();

    void setCameraPermission(boolean cameraPermission);

    Intent openImageIntent();

    AppConfig getAppConfig();

    /**
     * Takes the Android activity result as request code, result code and returned intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent);

    void removePhoto();

    boolean isPhotoRemoved();

    void logOut();

    void release();

    void subscribe(Profile profile);

    List<String> getCountryList();

    void saveData();
}
