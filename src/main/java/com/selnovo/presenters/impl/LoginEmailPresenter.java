/*
 * Backs the email login screen: each view action queues a Runnable on the HCApplication executor,
 * which makes a blocking Retrofit call and reports back through IAppLoginEmailView. Email check,
 * registration and profile patch fill the shared AppSingleton profile and session and persist the
 * same data in AuthPreferences; event access calls then reuse that session token. After
 * registration or a patch, a Firebase sign-in with the session token gates loadContent, which uses
 * the AppConfig delivered through notifyUpdate to pick single or multi event mode. Calling
 * getConfig before registering lets that config arrive; otherwise multi event mode is used.
 */
package com.selnovo.presenters.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.SingleEventHelper;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.Auth;
import com.selnovo.models.net.DeviceSession;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.Session;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.AuthResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.net.responses.ErrorResponse;
import com.selnovo.models.net.responses.ProfileResponse;
import com.selnovo.models.temp.LoginEmail;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.ILoginEmailPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppLoginEmailView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * LoginEmailPresenter is the presenter for the login-by-email page
 */

public class LoginEmailPresenter implements IAppConfigurationDataObserver, ILoginEmailPresenter {
    /**
     * Built once in the constructor; the access and security runnables use it for the fallback
     * auth token, the stored user id and the container id.
     */
    AuthPreferences authPreferences ;
    private IAppLoginEmailView view;
    private Context context;
    /**
     * Stays null until notifyUpdate receives a non-null config; loadContent treats null as multi
     * event mode.
     */
    private AppConfig appConfig;
    /**
     * Set to true by the patch flow once the server accepts the patch, whatever the later Firebase
     * sign-in result.
     */
    private boolean isRegDone = false;

    public LoginEmailPresenter(IAppLoginEmailView view, Context context) {
        this.view = view;
        this.context = context;
        authPreferences=new AuthPreferences(context);
    }

    /**
     * Start executor with check email data
     *
     * @param email login
     */
    @Override
    public void checkEmail(LoginEmail email) {
        // The outcome reaches the view through completeData, or through callDialog when there is
        // no network or the call throws.
        HCApplication.addTaskToExecutor(new GetDataRunnable(email));
    }

    /**
     * Start executor with registration data
     *
     * @param email login
     */
    @Override
    public void registerUser(String email) {
        // On success the flow ends in loadContent only after Firebase sign-in; an HTTP failure or
        // IOException calls unSuccessRegistration.
        HCApplication.addTaskToExecutor(new registration(email));
    }

    @Override
    public void patchUser(String email) {
        // The queued task stores the email, but the patch request sends the profile currently
        // cached in AppSingleton.
        HCApplication.addTaskToExecutor(new PatchRegistation(email));
    }

    /**
     * Subscribe to app config updates
     */
    @Override
    public void getConfig() {
        // Registering is what lets notifyUpdate fill appConfig, which loadContent needs to choose
        // single event mode.
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
    }

    /**
     * Remove app config observer
     */
    @Override
    public void release() {
        // Counterpart of getConfig; after this, notifyUpdate no longer updates the colour scheme
        // or appConfig.
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
    }

    @Override
    public void getAccess(String eventId, String password) {
        // Result is shown through showEvent or showAlertAccessDenied.
        HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId, password));
    }

    @Override
    public void checkEventSecurity(String eventId, String password) {
        // Success redirects to the profile; every failure only raises a toast.
        HCApplication.addTaskToExecutor(new CheckEventSec(eventId, password));
    }
    @Override
    public boolean validateEmail(String email) {
         // Pure check with no network call, so it can run before checkEmail.
         return CommonUtils.isCheckValidEmail(email);
    }

    /**
     * Send OTP
     */
    @Override
    public void sendOtp() {
        // The request uses the user id of the cached profile, so checkEmail or registration must
        // have filled it first.
        HCApplication.addTaskToExecutor(new PostResendPin());
    }

    @Override
    public void notifyUpdate(AppConfig appConfig) {
        // A null update is ignored and the previous config and colour scheme stay in place.
        if (appConfig != null) {
            this.appConfig = appConfig;
            view.setColorScheme(appConfig.getColourScheme());
        }
    }

    /**
     * Executor process of sending data to the server
     */
    private class PostResendPin implements Runnable {
        @Override
        public void run() {
            NetworkManager mNetworkManager = new NetworkManager();
            // The user id comes from AppSingleton, set earlier by checkEmail or the registration
            // response.
            Call<BaseResponse> call = mNetworkManager
                    .postResendPin(AppSingleton.getInstance().getProfile().getUserId());
            try {
                Response<BaseResponse> resp = call.execute();
                if (resp.isSuccessful()) {
                    view.successResendPassword();
                } else {
                    ErrorResponse errorResponse = null;
                    try {
                        // A body that is not valid JSON is caught here and falls through to the
                        // generic message; an IOException from reading the body goes to the outer
                        // catch instead.
                        errorResponse = new Gson().fromJson(resp.errorBody().string(),
                                ErrorResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // Server details are shown only when the parsed error carries an error object;
                    // otherwise the generic string is used.
                    if (errorResponse != null && errorResponse.getError() != null)
                        view.unSuccessResendPassword(errorResponse.getError().getDetails());
                    else
                        view.unSuccessResendPassword(context.getString(R.string.something_went_wrong));
                }
            } catch (IOException e) {
                // On an IOException the failure callback gets a generic message.
                e.printStackTrace();
                view.unSuccessResendPassword(context.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Executor process of login
     */
    private class GetDataRunnable implements Runnable {

        private LoginEmail email;

        /**
         * Constructor
         *
         * @param email is login
         */
        public GetDataRunnable(LoginEmail email) {
            this.email = email;
        }

        @Override
        public void run() {
            checkUserProfile();
        }

        /**
         * Get user profile
         */
        private void checkUserProfile() {
            // Without a network connection no request is made and only an error dialog is shown.
            if (CommonUtils.isNetworkAvailable(context)) {
                NetworkManager networkManager = new NetworkManager();
                try {
                    // Sends a fixed application id with the entered address; execute blocks this
                    // executor thread until the reply arrives.
                    Response<AuthResponse> res = networkManager.checkAuth("APP_ID_PLACEHOLDER", email.getEmail()).execute();
                // Retrofit leaves body() null for non-2xx replies, so that branch hands the error
                // body to errorBranch; both else branches still report through completeData.
                if (res.body() != null) {
                    AuthResponse response = res.body();

                    // A 2xx body without an auth object is still passed to completeData, so the
                    // view must handle a response with no auth data.
                    if (response != null && response.getAuth() != null) {
                        Auth auth = response.getAuth();

                        // The cached profile object is updated in place, so any holder of the same
                        // Profile reference sees the new values.
                        Profile p = AppSingleton.getInstance().getProfile();
                        p.setUserId(auth.getId());
                        p.setEmail(auth.getEmail());
                        p.setFullName(auth.getFullName());
                        p.setCompany(auth.getCompany());
                        p.setWebsite(auth.getWebsite());
                        p.setIcon(auth.getIcon());
                        p.setSmallIcon(auth.getSmallIcon());
                        p.setIsRegistered(auth.isRegistered());
                        p.setDescription(auth.getDescription());

                        // The user id is written only when present, so a null id never overwrites
                        // a stored one; setShowInstruction(true) is set on every successful
                        // lookup.
                        AuthPreferences  mAuthPreferences = new AuthPreferences(view.getAppContext());
                        if (auth.getId() != null) {
                            mAuthPreferences.setUserId(auth.getId());
                        }
                        mAuthPreferences.setUserEmail(auth.getEmail());
                        mAuthPreferences.setUserCompany(auth.getCompany());
                        mAuthPreferences.setUserDesc(auth.getDescription());
                        mAuthPreferences.setUserName(auth.getFullName());
                        mAuthPreferences.setUserWebsite(auth.getWebsite());
                        mAuthPreferences.setUserIcon(auth.getIcon());
                        mAuthPreferences.setUserSmallIcon(auth.getSmallIcon());
                        mAuthPreferences.setUserIsReg(auth.isRegistered());
                        mAuthPreferences.setUserPhone(auth.getMobileNumber());
                        mAuthPreferences.setShowInstruction(true);

                         view.completeData(response);
                    } else view.completeData(response);
                } else errorBranch(res);
            } catch (Exception e) {
                // Any exception, including a JSON error or unreadable error body in errorBranch,
                // ends in the generic error dialog rather than completeData.
                e.printStackTrace();
                view.callDialog(context.getString(R.string.error),context.getString(R.string.something_went_wrong));
            }
        }else {
                view.callDialog(context.getString(R.string.error),context.getString(R.string.network_not_available));
            }
        }
    }

    /**
     * Executor process of registration
     */
    private class registration implements Runnable {

        String email;

        /**
         * Constructor for registration
         *
         * @param email is login
         */
        public registration(String email) {
            this.email = email;
        }

        @Override
        public void run() {
            try {
                registrationAction(email);
            } catch (IOException e) {
                e.printStackTrace();
                view.unSuccessRegistration(context.getString(R.string.error),
                        context.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * @param response is Response from the server
     */
    private void errorBranch(Response<AuthResponse> response) throws IOException {
        // The error body is parsed as the same AuthResponse type as a success, so the view reads
        // both through completeData; an IOException while reading propagates to checkUserProfile's
        // catch.
        AuthResponse errorResponse = new Gson()
                .fromJson(response.errorBody().string(), AuthResponse.class);
        view.completeData(errorResponse);
    }


    /**
     * @param email is login
     * @throws IOException is Exception
     */
    private void registrationAction(String email) throws IOException {
        // Posts the profile with the given email and the current Firebase instance id token. On
        // success it stores the returned session, replaces the cached profile and signs into
        // Firebase. Content loads only after that sign-in succeeds, and a failed sign-in gets no
        // view callback.
        NetworkManager networkManager = new NetworkManager();
        // The call blocks; a non-2xx reply skips every state change below and reports
        // response.message(), the HTTP reason text.
        Response<ProfileResponse> response = networkManager.postProfile(view.getAppContext(), email,
                FirebaseInstanceId.getInstance().getToken()).execute();

        if (response.isSuccessful()) {
            AuthPreferences  mAuthPreferences = new AuthPreferences(view.getAppContext());

            // The stored email comes from the cached profile, not the email argument, so
            // checkEmail should have filled the profile first.
            mAuthPreferences.setUserEmail(AppSingleton.getInstance().getProfile().getEmail());

            DeviceSession session = response.body().getProfile().getSession();

            Session token = new Session();
            token.setProfile(response.body().getProfile());
            // Each token is copied only when non-empty; otherwise the new Session keeps its
            // default and preferences keep their previous value.
            if (session.getToken() != null && !session.getToken().isEmpty()) {
                token.setToken(session.getToken());
                mAuthPreferences.setFirebaseToken(session.getToken());
            }
            if (session.getAccess_token() != null && !session.getAccess_token().isEmpty()) {
                token.setAccess_token(session.getAccess_token());
                mAuthPreferences.setAuthToken(session.getAccess_token());
            }

            // The profile is replaced after the session is set, so the user id saved next is the
            // one from the server's profile.
            AppSingleton.getInstance().setSession(token);
            AppSingleton.getInstance().setProfile(response.body().getProfile());
            if (AppSingleton.getInstance().getProfile().getUserId() != null) {
                mAuthPreferences.setUserId(AppSingleton.getInstance().getProfile().getUserId());
            }
            // The sign-in uses the session token, which stays at the Session default if the reply
            // had none.
            FireBaseManager.getInstance(true).fbAuth(token.getToken(),
                    new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                loadContent();
                            }

                        }
                    });
        }

        else view.unSuccessRegistration(context.getString(R.string.error),
                response.message());
    }

    /**
     * Chooses the next screen: single event mode only when the config type is SINGLE, compared
     * ignoring case so "single" also matches; a null config or any other type starts multi event
     * mode.
     */
    private void loadContent() {
        if (appConfig != null) {
            if (appConfig.getTypeApp().equalsIgnoreCase("SINGLE")) {
                SingleEventHelper singleEventHelper = new SingleEventHelper();
                // The helper's result picks the screen: onComplete opens the single event app,
                // onSecurity the protected variant, and onFailure leaves the view untouched.
                singleEventHelper.getSingleEventModeData(new SingleEventHelper.OnCompleteCallback() {
                    @Override
                    public void onComplete(Event event) {
                        view.startSingleEventApp();
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSecurity(Event event) {
                        view.startSecuritySingleEventApp();
                    }
                });
            } else
                view.startMultiEventMode();

        } else {
            view.startMultiEventMode();
        }
    }

    /**
     * Sends the cached profile back to the server and, on success, refreshes session and profile
     * the same way registrationAction does.
     */
    private class PatchRegistation implements Runnable {

        String email;

        public PatchRegistation(String email) {
            this.email = email;
        }

        @Override
        public void run() {
            try {
                Profile profile = AppSingleton.getInstance().getProfile();
                NetworkManager networkManager = new NetworkManager();
                updateAction(networkManager, profile);
            } catch (IOException e) {
                e.printStackTrace();
                view.unSuccessRegistration(context.getString(R.string.error),
                        context.getString(R.string.something_went_wrong));
            }
        }

        private void updateAction(NetworkManager networkManager, Profile profile) throws IOException {
            Response<ProfileResponse> response = networkManager.patchProfile(view.getAppContext(), profile, FirebaseInstanceId.getInstance().getToken()).execute();

            // Only a 2xx reply changes state; otherwise unSuccessRegistration is called with null
            // title and message.
            if (response.isSuccessful()) {
                isRegDone = true;
                AuthPreferences  mAuthPreferences = new AuthPreferences(view.getAppContext());

                mAuthPreferences.setUserEmail(AppSingleton.getInstance().getProfile().getEmail());

                DeviceSession session = response.body().getProfile().getSession();

                Session token = new Session();
                token.setProfile(response.body().getProfile());
                if (session.getToken() != null && !session.getToken().isEmpty()) {
                    token.setToken(session.getToken());
                    mAuthPreferences.setFirebaseToken(session.getToken());
                }
                if (session.getAccess_token() != null && !session.getAccess_token().isEmpty()) {
                    token.setAccess_token(session.getAccess_token());
                    mAuthPreferences.setAuthToken(session.getAccess_token());
                }

                AppSingleton.getInstance().setSession(token);
                AppSingleton.getInstance().setProfile(response.body().getProfile());
                // Unlike registrationAction, a failed Firebase sign-in here is reported to the
                // user with a toast instead of passing silently.
                FireBaseManager.getInstance(true).fbAuth(token.getToken(),
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (!task.isSuccessful()) {
                                    isRegDone = true;
                                    Toast.makeText(context, "Authentication failed",Toast.LENGTH_SHORT).show();
                                } else {
                                    isRegDone = true;
                                    // Registers this presenter as a config observer again, the
                                    // same call getConfig makes, then picks the mode from whatever
                                    // appConfig holds at that moment.
                                    AppDataWrapper.getInstance().addAppConfigurationObserver
                                            (LoginEmailPresenter.this);
                                    loadContent();
                                }
                            }
                        });
            } else view.unSuccessRegistration(null, null);
        }
    }

    /**
     * Executor process of get access
     */
    private class GetAccessRunnable implements Runnable {
        private String eventId, pass;

        public GetAccessRunnable(String eventId, String pass) {
            this.pass = pass;
            this.eventId = eventId;
        }

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            // Fallback rule: an access token that is null or empty in the session, as on a fresh
            // start before registration, is replaced by the one saved in AuthPreferences.
            String token = AppSingleton.getInstance().getSession().getAccess_token();
            Call<AccessEventResponse> call = networkManager.postAccess(
                    (token == null || token.isEmpty())?authPreferences.getAuthToken():token,
                    eventId, pass);
            try {
                Response<AccessEventResponse> res = call.execute();

                if (res.isSuccessful()) {
                    // The access result applies to whatever event AppSingleton currently marks as
                    // current, so the caller must set it before getAccess.
                    Event event=AppSingleton.getInstance().getCurrentEvent();

                    // An event container is linked to the user in Firebase and saved in
                    // preferences only when it is a non-empty string.
                    if (event.getContainer() != null && !event.getContainer().equals("")) {
                        FireBaseManager.getInstance().addUserContainer( authPreferences.getUserId(),
                                event.getContainer());
                        authPreferences.setContainerId(event.getContainer());
                    }

                    // Tags crash reports with the event id once access is granted.
                    CommonUtils.setCrashData(context, event.getEventId(), null, null);

                    view.showEvent();
                } else {
                    // The raw error body is turned into the shown text by
                    // CommonUtils.getAccessDeniedMessage.
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, res.errorBody().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure here still reaches the view, with a generic message.
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }
        }
    }

    private void showToast(final String message) {
        // Posting to the main looper lets the executor runnables raise a toast no matter which
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks an event password with the server and moves to the profile screen only on a confirmed
     * success.
     */
    private class  CheckEventSec implements Runnable{
        String eventId , pass ;
        public CheckEventSec(String eventId, String pass) {
            this.eventId = eventId  ;
            this.pass = pass ;
        }

        @Override
        public void run() {

            NetworkManager networkManager = new NetworkManager();
            String token = AppSingleton.getInstance().getSession().getAccess_token();
            // Same token fallback as GetAccessRunnable.
            Call<BaseResponse> call = networkManager.checkEventSec(
                    (token == null || token.isEmpty())?authPreferences.getAuthToken():token,
                    eventId, pass);
            try {
                Response<BaseResponse> response = call.execute() ;
                if(response.isSuccessful()){
                    // Success needs both a 2xx reply and a body status of exactly "200"; for
                    // example a 2xx reply whose status is "403" only shows the HTTP reason text
                    // and does not redirect.
                    if(response.body() == null
                            || (response.body().getStatus() == null ||!response.body().getStatus().equals("200"))
                            )  {
                        if(response.message()!= null)
                            showToast(response.message());
                    }
                    else     view.redirectToProfile();
                }else {
                    // A non-2xx reply also ends in a toast with the HTTP reason text and no view
                    // callback.
                    showToast(response.message());

                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure shows the generic message as a toast, again without calling
                // the view.
                showToast(context.getString(R.string.something_went_wrong));
            }
        }
    }

}
