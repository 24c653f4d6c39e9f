/*
 * Completes a user's profile and event access, all as tasks on the application executor.
 * updateUserProfile copies non-empty Profile fields onto the shared UserDetails, writes them
 * through FireBaseManager, and on completion reads the stored user record back. GetUserCallback
 * then copies that record into the Profile and AuthPreferences, drops its listener, queues the
 * fan-out request and reports success to the view. getAccess posts the event password; on success
 * it records the event container and starts the same profile update chain. Outcomes reach the view
 * only through its callbacks, from these tasks or from Firebase callbacks.
 */
package com.selnovo.presenters.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.User;
import com.selnovo.models.net.Images;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.temp.UserDetails;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IAppProfileSocialPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppProfileSocialView;

import java.io.IOException;
import java.net.URLDecoder;

import retrofit2.Call;
import retrofit2.Response;

public class AppProfileSocialPresenter implements IAppProfileSocialPresenter {
    private final static String TAG = "AppProfileSocialPresent";
    private String eventId;
    private String password;
    private IAppProfileSocialView view;
    /**
     * Used to build AuthPreferences and to read string resources for error messages.
     */
    private Context context;

    public AppProfileSocialPresenter(IAppProfileSocialView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Returns a picture URL for the id with type=large, or null for a null or empty id. For
     * example, id "123" yields a URL ending in "/123/picture?type=large".
     */
    @Override
    public String getFBUserPhoto(String facebookId) {
        if (facebookId != null && !facebookId.isEmpty()) {
            Uri uri = Uri.parse("https://graph.facebook.com/" + facebookId + "/picture?type=large");
            return uri.toString();
        } else {
            return null;
        }
    }

    @Override
    public void updateUserProfile() {
        // The update ends in view.successRegistration or view.unSuccessRegistration, depending on
        // how the Firebase write and the read-back turn out.
        HCApplication.addTaskToExecutor(new UpdateUserProfileRunnable());
    }

    @Override
    public void getAccess(String eventId, String pass) {
        // The id and password travel inside the runnable and are not stored on the presenter.
        HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId, pass));
    }

    /**
     * Called from both outcomes of GetUserCallback, so the fan-out is queued whether or not the
     * read-back returned a record.
     */
    private void fanOutUser() {
        HCApplication.addTaskToExecutor(new FanOutUser());
    }

    private class UpdateUserProfileRunnable implements Runnable {

        @Override
        public void run() {
            // ud is the object held by AppSingleton and is changed in place, so later readers of
            // getUser see these values.
            UserDetails ud = AppSingleton.getInstance().getUser();
            final Profile profile = AppSingleton.getInstance().getProfile();
            // Each field is copied only when non-empty, so a blank profile value never clears a
            // value already set on ud.
            if (profile.getEmail() != null && !profile.getEmail().isEmpty()) {
                ud.setEmail(profile.getEmail());
            }
            if (profile.getCompany() != null && !profile.getCompany().isEmpty()) {
                ud.setCompany(profile.getCompany());
            }
            if (profile.getFullName() != null && !profile.getFullName().isEmpty()) {
                ud.setFullName(profile.getFullName());
            }
            // Images are replaced only when both icons are present. If only one is set, ud keeps
            // its previous images.
            if (profile.getIcon() != null && !profile.getIcon().isEmpty() &&
                    profile.getSmallIcon() != null && !profile.getSmallIcon().isEmpty()) {
                Images userImages = new Images();
                userImages.setImage(profile.getIcon());
                userImages.setSmallImage(profile.getSmallIcon());
                ud.setProfileImages(userImages);
            }
            if (profile.getPhone() != null && !profile.getPhone().isEmpty()) {
                ud.setPhone(profile.getPhone());
            }
            if (profile.getWebsite() != null && !profile.getWebsite().isEmpty()) {
                ud.setWebsite(profile.getWebsite());
            }
            final FireBaseManager firebaseManager = FireBaseManager.getInstance(true);
            firebaseManager.updateUserProfile(ud, profile.getUserId(), new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    // Removes any listener on the users root before subscribing to this user's own
                    // node, which reads back the record that was just written.
                    firebaseManager.unSubscribe(firebaseManager.getPathManager().getUsersPath());
                    firebaseManager.subscribeForGetItem(
                            firebaseManager.getPathManager().getUsersPath() + profile.getUserId(),
                            new GetUserCallback(), User.class);
                }

                @Override
                public void onError(String code, String message) {
                    // The error code and message go to the view unchanged, and GetUserCallback is
                    // never subscribed on this path.
                    view.unSuccessRegistration(code, message);
                }
            });
        }
    }

    private class GetAccessRunnable implements Runnable {
        /**
         * Created when the runnable is constructed, so it uses the presenter's context.
         */
        AuthPreferences authPreferences = new AuthPreferences(context);
        private String pass;
        private String eventId;

        public GetAccessRunnable(String eventId, String pass) {
            this.pass = pass;
            this.eventId = eventId;
        }

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            String accessToken = AppSingleton.getInstance().getSession().getAccess_token();
            // The session token is preferred. When it is null or empty, the token saved in
            // AuthPreferences is used instead.
            Call<AccessEventResponse> call = networkManager.postAccess(accessToken == null || accessToken.isEmpty() ?
                    authPreferences.getAuthToken() : accessToken, eventId, pass);
            try {
                // execute() blocks the executor thread until the response or an IOException
                // arrives.
                Response<AccessEventResponse> response = call.execute();
                if (response.isSuccessful()) {
                    Event event = AppSingleton.getInstance().getCurrentEvent();
                    // The container is stored in Firebase and in preferences only when the current
                    // event has a non-empty one.
                    if (event.getContainer() != null && !event.getContainer().equals("")) {
                        FireBaseManager.getInstance().addUserContainer(AppSingleton.getInstance().getUserId(), event.getContainer());
                        authPreferences.setContainerId(event.getContainer());
                    }
                    CommonUtils.setCrashData(context, event.getEventId(), null, null);
                    // Queues a separate update task, so access success leads to the profile write,
                    // the read-back and finally successRegistration.
                    updateUserProfile();
                } else {
                    // The raw error body string is turned into the alert text by CommonUtils.
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));

                }
            } catch (IOException e) {
                e.printStackTrace();
                // Covers both network failure and failure to read the error body, and shows one
                // generic message.
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }
        }
    }

    private class FanOutUser implements Runnable {
        @Override
        public void run() {
            NetworkManager nm = new NetworkManager();
            // Sends the current profile's user id with a fixed string argument. The result is only
            // logged, and failures are silent.
            Call<BaseResponse> call = nm.postFanOut(AppSingleton.getInstance().getProfile().getUserId(),
                    "X97KD1NJGR");
            try {
                Response<BaseResponse> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    Log.e(TAG, "onItemResult: " + response.body().getData().toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts as a one-shot read, because each branch unsubscribes from the user node after the first
     * result.
     */
    private class GetUserCallback implements IFirebaseManager.OnItemResultCallback<User> {

        @Override
        public void onItemResult(User item) {
            if (item != null) {
                Profile profile = AppSingleton.getInstance().getProfile();
                // The record's subtitle maps to company and its title to full name. These setters
                // run even when the record's values are null.
                profile.setCompany(item.getSubTitle());
                profile.setDescription(item.getDescription());
                profile.setFullName(item.getTitle());
                profile.setPhone(item.getPhoneNumber());
                profile.setWebsite(item.getWebsiteAddress());
                profile.setIcon(item.getIcon());
                profile.setSmallIcon(item.getIconSmall());
                AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                // The stored user id and email are replaced only when the record has them. The
                // other preference fields are always written.
                if (item.getUserId() != null) {
                    authPreferences.setUserId(item.getUserId());
                }
                if (item.getEmailAddress() != null) {
                    // The email address in the record is URL-decoded before it is saved.
                    authPreferences.setUserEmail(URLDecoder.decode(item.getEmailAddress()));
                }
                authPreferences.setUserCompany(item.getSubTitle());
                authPreferences.setUserDesc(item.getDescription());
                authPreferences.setUserName(item.getTitle());
                authPreferences.setUserWebsite(item.getWebsiteAddress());
                authPreferences.setUserIcon(item.getIcon());
                authPreferences.setUserSmallIcon(item.getIconSmall());
                authPreferences.setUserPhone(item.getPhoneNumber());
            }
            // A record is applied only when it is non-null. In every case the listener is removed,
            // the fan-out is queued and success is reported.
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getUsersPath() +
                    AppSingleton.getInstance().getProfile().getUserId());
            fanOutUser();
            view.successRegistration();
        }

        @Override
        public void onFailure() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getUsersPath() +
                    AppSingleton.getInstance().getProfile().getUserId());
            fanOutUser();
            view.successRegistration();
        }
    }
}
