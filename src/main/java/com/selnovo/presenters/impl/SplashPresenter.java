/*
 * Runs the splash flow. checkAuth or getConf subscribes to app configuration, and the first
 * notification stores it, sets the app colour and calls checkUserCredentials. That method either
 * sends the view to authentication, or refreshes the saved user from Firebase into AuthPreferences
 * and the shared Profile, or falls back on the saved preferences, and then loadContent picks the
 * single-event or multi-event start. Separately, logOut calls the unsubscribe endpoint on the
 * executor, checkTokenExpire logs out once the stored JWT has expired, and getAccess posts an
 * event password and reports the outcome to the view.
 */
package com.selnovo.presenters.impl;

import android.content.Context;
import android.util.Log;

import com.auth0.android.jwt.JWT;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.SingleEventHelper;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.User;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.ISplashPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.ISplashActivity;

import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Splash Screen Presenter
 *
 */
public class SplashPresenter implements IAppConfigurationDataObserver, IConfigurationEventObserver,
        ISplashPresenter {
    public static final String TAG = "Splash Detail";

    private ISplashActivity view;
    private Context context;
    /**
     * Holds the first configuration received. Once it is non-null, notifyUpdate ignores all later
     * notifications.
     */
    private AppConfig appConfig;
    NetworkManager networkManager;
    private AuthPreferences pref;
    FireBaseManager firebaseManager;

    public SplashPresenter(ISplashActivity view, Context context) {
        this.view = view;
        this.context = context;
        this.firebaseManager = FireBaseManager.getInstance();
        this.networkManager = new NetworkManager();
        pref = new AuthPreferences(context);
    }

    @Override
    public void checkAuth() {
        // With no saved email, the app must reach the network to go on, so offline it shows an
        // error. With a saved email, it subscribes without checking the network.
        AuthPreferences pref = new AuthPreferences(view.getAppContext());
        String userEmail = pref.getUserEmail();

        if (userEmail == null) {
            if (CommonUtils.isNetworkAvailable(context)) {
                AppDataWrapper.getInstance().addAppConfigurationObserver(this);
            } else {
                view.showErrorDialog();
            }
        } else {
            AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        }
    }

    @Override
    public void release() {
        // Drops the Firebase subscription on the saved user's path that checkUserCredentials may
        // have opened, then stops observing app configuration.
        AuthPreferences pref = new AuthPreferences(view.getAppContext());
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getUserByIdPath(pref
                .getUserId()));
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
    }

    @Override
    public void logOut() {

        // The request runs synchronously on the executor, so view.logOutUser is called from that
        // thread. Success and an HTTP error both release and log out; an IOException is only
        // printed and leaves the user logged in.
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                Call<BaseResponse> response = networkManager.userUnsubscribe();
                try {
                    Response<BaseResponse> bodyResponse = response.execute();
                    if (bodyResponse.isSuccessful()) {
                        release();
                        view.logOutUser();
                        Log.e(TAG, "run: " + bodyResponse.isSuccessful());
                    } else {
                        release();
                        view.logOutUser();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void getConf() {

        // When an event is already selected, this observes event configuration, whose
        // notifyUpdate(Event) does nothing here; otherwise it observes app configuration, which
        // drives the credential check.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        } else {
            AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        }
    }

    @Override
    public void checkTokenExpire() {

        // The token is only decoded, not verified. If its expiry time is earlier than now, logOut
        // runs; for example, a token that expired an hour ago triggers logOut.
        if (pref.getAuthToken() != null && !pref.getAuthToken().isEmpty()) {
            JWT jwt = new JWT(pref.getAuthToken());
            Date currentDate = jwt.getExpiresAt();
            Date date = new Date();
            if (currentDate.getTime() < date.getTime()) {
                logOut();

            }
        }
    }

    /**
     * Both a saved email and a Firebase token are needed. If either is missing, the auth screen is
     * opened on the UI thread and nothing else happens.
     */
    private void checkUserCredentials() {
        final AuthPreferences pref = new AuthPreferences(view.getAppContext());
        final String userEmail = pref.getUserEmail();
        String firebaseToken = pref.getFirebaseToken();

        if (userEmail == null || firebaseToken == null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    view.startWithAuth();
                }
            });
            return;
        }
        if (pref.getUserId() != null) {
            // Any earlier subscription on this user path is dropped before a new one is added.
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getUserByIdPath(pref.getUserId()));
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getUserByIdPath(pref.getUserId()),
                    new IFirebaseManager.OnItemResultCallback<User>() {
                        @Override
                        public void onItemResult(User item) {
                            // A found user overwrites the saved profile fields, which are then
                            // copied into the shared Profile before content loads. A null user
                            // sends the view to authentication.
                            if (item != null) {

                                pref.setUserEmail(userEmail);
                                pref.setUserCompany(item.getSubTitle());
                                pref.setUserDesc(item.getDescription());
                                pref.setUserName(item.getTitle());
                                pref.setUserWebsite(item.getWebsiteAddress());
                                pref.setUserIcon(item.getIcon());
                                pref.setUserSmallIcon(item.getIconSmall());
                                pref.setUserPhone(item.getPhoneNumber());
                                setProfileFromPreferences();
                                loadContent();

                            } else {
                                UIThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.startWithAuth();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailure() {

                            // On failure the subscription is dropped, and an error is shown only
                            // when offline; online, the splash gets no further step from this
                            // path.
                            firebaseManager.unSubscribe(firebaseManager.getPathManager().getUserByIdPath(pref.getUserId
                                    ()));
                            if (!CommonUtils.isNetworkAvailable(context)) {
                                view.showErrorDialog();
                            }
                        }
                    }, User.class);
        } else {
            // Without a saved user id, the stored preferences are used as they are and no Firebase
            // read happens.
            setProfileFromPreferences();
            loadContent();
        }

    }

    /**
     * Changes the Profile object already held by AppSingleton field by field, then stores it back.
     */
    private void setProfileFromPreferences() {
        AuthPreferences pref = new AuthPreferences(view.getAppContext());
        Profile profile = AppSingleton.getInstance().getProfile();

        profile.setUserId(pref.getUserId());
        profile.setEmail(pref.getUserEmail());
        profile.setFullName(pref.getUserName());
        profile.setCompany(pref.getUserCompany());
        profile.setWebsite(pref.getUserWebsite());
        profile.setIcon(pref.getUserIcon());
        profile.setPhone(pref.getUserPhone());
        profile.setSmallIcon(pref.getUserSmallIcon());
        profile.setIsRegistered(pref.getUserIsReg());
        profile.setDescription(pref.getUserDesc());
        AppSingleton.getInstance().setProfile(profile);
    }


    @Override
    public void getAccess(String eventId, String pass) {
        HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId, pass));
    }

    private class GetAccessRunnable implements Runnable {
        private String eventId;
        private String pass;

        public GetAccessRunnable(String eventId, String password) {
            this.pass = password;
            this.eventId = eventId;

        }

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            // The session token is preferred, and the token saved in preferences is used when the
            // session's is null or empty.
            String token = AppSingleton.getInstance().getSession().getAccess_token();
            if (token == null || token.isEmpty()) {
                AuthPreferences pref = new AuthPreferences(context);
                token = pref.getAuthToken();
            }

            Call<AccessEventResponse> getAccess = networkManager.postAccess(token, eventId, pass);
            try {
                Response<AccessEventResponse> response = getAccess.execute();
                if (response.isSuccessful()) {
                    view.showEvent();
                } else {
                    // For an HTTP error, the raw error body is turned into a message by
                    // CommonUtils; a network IOException shows a generic message instead.
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }
        }
    }


    private void loadContent() {
        if (appConfig != null) {
            // The type is matched ignoring case, so "single" also selects single-event mode. Any
            // other type, or a null configuration, starts the multi-event app.
            if (appConfig.getTypeApp().equalsIgnoreCase("SINGLE")) {
                SingleEventHelper singleEventHelper = new SingleEventHelper();

                singleEventHelper.getSingleEventModeData(new SingleEventHelper.OnCompleteCallback() {
                    @Override
                    public void onComplete(Event event) {
                        view.startSingleEventApp();
                    }

                    @Override
                    public void onSecurity(Event event) {
                        view.startSecuritySingleEventApp();
                    }

                    @Override
                    public void onFailure() {
                        view.startWithAuth();
                    }
                });
            } else {
                view.startMultiEventApp();
            }
        } else {
            view.startMultiEventApp();
        }
    }

    @Override
    public void notifyUpdate(AppConfig appConfig) {
        // The guard keys on the stored field, not on the argument. A null notification is stored
        // as null and still runs the credential check, so the sequence null, cfg, cfg2 runs
        // checkUserCredentials twice and keeps cfg.
        if (this.appConfig == null) {
            this.appConfig = appConfig;
            if (appConfig != null) {
                AppSingleton.getInstance().setAppColor(appConfig.getColourScheme());
            }
            checkUserCredentials();
        }
    }

    @Override
    public void notifyUpdate(Event event) {
    }
}
