/*
 * Posts the user's profile from a background task: it first uploads the chosen photo, then either
 * patches an existing profile or registers a new one. Whether to patch or register depends only on
 * whether the stored profile has a user id. On registration it stores the returned tokens in
 * preferences and the app singleton, then signs in to Firebase before reporting success. Results
 * go back to the view through successRegistration or unSuccessRegistration. Separately, it applies
 * the app configuration's colour scheme while registered as an observer between getConfig and
 * release.
 */
package com.selnovo.presenters.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.selnovo.HCApplication;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.net.DeviceSession;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.Session;
import com.selnovo.models.net.responses.ImageResponse;
import com.selnovo.models.net.responses.ProfileResponse;
import com.selnovo.models.temp.UserDetails;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IProfileBioPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IProfileBioView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileBioPresenter implements IAppConfigurationDataObserver, IProfileBioPresenter {
    private IProfileBioView view;

    public ProfileBioPresenter(IProfileBioView view) {
        this.view = view;
    }


    @Override
    public void postUserProfile() {
        // All network calls below use blocking execute(), so the work must stay off the main
        // thread.
        HCApplication.addTaskToExecutor(new PostNewUserRunnable());
    }

    @Override
    public void getConfig() {
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
    }

    @Override
    public void notifyUpdate(AppConfig config) {
        // A null configuration leaves the current colours in place.
        if (config != null) view.setColorScheme(config.getColourScheme());
    }

    @Override
    public void release() {
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
    }

    private class PostNewUserRunnable implements Runnable {
        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();

            UserDetails user = AppSingleton.getInstance().getUser();

            // Any IOException, from reading the photo or from any request, ends the task with
            // unSuccessRegistration.
            try {
                String imgUrl = user.getPhoto();
                if (imgUrl != null && !imgUrl.isEmpty()) {
                    // The photo field holds a content Uri string, which is decoded into a bitmap
                    // through the content resolver.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(view.getAppContext().getContentResolver(), Uri.parse(imgUrl));
                    String base64 = CommonUtils.encodeBitmapToBase64(bitmap);
                    // The prefix turns the encoded bitmap into a PNG data URI before upload.
                    base64 = "data:image/png;base64," + base64;
                    if (base64 != null || !base64.isEmpty()) {
                        Call<ImageResponse> previewCall = networkManager.postImage(base64, "profile");
                        Response<ImageResponse> previewResponse = previewCall.execute();
                        // A failed upload does not stop the task; the profile is still posted with
                        // whatever images the user already had.
                        if (previewResponse.isSuccessful()) {
                            if (previewResponse.body() != null && previewResponse.body().getImages() != null)
                                user.setProfileImages(previewResponse.body().getImages());
                        }
                    }
                }
                Profile userProfile = AppSingleton.getInstance().getProfile();
                // A user id means the account already exists, so the profile is patched instead of
                // registered.
                if (userProfile.getUserId() != null) {
                    updateAction(networkManager, userProfile);
                } else {
                    registrationAction(networkManager, user);
                }

            } catch (IOException e) {
                e.printStackTrace();
                view.unSuccessRegistration();
            }
        }

        private void registrationAction(NetworkManager networkManager, UserDetails user) throws IOException {
            Call<ProfileResponse> call = networkManager.postProfile(view.getAppContext(),
                    user.getEmail(), user.getFullName(), user.getCompany(), user.getAboutMe(), user.getPhone(),
                    user.getWebsite(), user.getProfileImages().getImage(), user.getProfileImages().getSmallImage(), user.getPushToken());
            Response<ProfileResponse> response = call.execute();
            if (response.isSuccessful()) {
                AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                // Runs before setProfile below, so the saved email comes from the profile held
                // before this response.
                authPreferences.setUserEmail(AppSingleton.getInstance().getProfile().getEmail());
                DeviceSession session = response.body().getProfile().getSession();
                Session appSession = new Session();
                appSession.setProfile(response.body().getProfile());
                // Each token is stored only when non-empty, so an empty value never overwrites a
                // token already saved in preferences.
                if (session.getToken() != null && !session.getToken().isEmpty()) {
                    appSession.setToken(session.getToken());
                    authPreferences.setFirebaseToken(session.getToken());
                }
                if (session.getAccess_token() != null && !session.getAccess_token().isEmpty()) {
                    appSession.setAccess_token(session.getAccess_token());
                    authPreferences.setAuthToken(session.getAccess_token());
                }
                AppSingleton.getInstance().setSession(appSession);
                AppSingleton.getInstance().setProfile(response.body().getProfile());

                // Firebase sign-in uses the token kept in the app session, which is null if the
                // response had no token.
                FireBaseManager.getInstance(true).fbAuth(appSession.getToken(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Both outcomes report success, so the registration result depends only on
                        // the profile request.
                        if (!task.isSuccessful()) {
                            view.successRegistration();
                        } else {
                            view.successRegistration();
                        }
                    }
                });

            } else {
                view.unSuccessRegistration();
            }
        }

        private void updateAction(NetworkManager networkManager, Profile userProfile) throws IOException {
            // The view saves its edited details before the patch request is sent.
            view.saveDetails();
            if (networkManager.patchProfile(view.getAppContext(), userProfile, null).execute().isSuccessful()) {
                view.successRegistration();
            } else {
                view.unSuccessRegistration();
            }
        }
    }
}
