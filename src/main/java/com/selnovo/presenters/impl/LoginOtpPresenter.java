/*
 * Drives a one-time-code login screen: it sends the code to the network layer, stores the returned
 * session and tokens, signs in to Firebase, and reports each outcome to the view through
 * callbacks. When the patch flag is set, the code is first sent as a profile patch, and a session
 * is created only if that patch succeeds. The presenter also resends the code, requests access to
 * an event with a code, picks single-event or multi-event start through a helper, and listens for
 * app configuration between getConfig and release. Every network call uses the blocking execute()
 * inside a Runnable handed to the application's executor.
 */
package com.selnovo.presenters.impl;

import android.content.Context;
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
import com.selnovo.models.net.ParentModel;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.Session;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.net.responses.ErrorResponse;
import com.selnovo.models.net.responses.ProfileResponse;
import com.selnovo.models.net.responses.SessionResponse;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.ILoginOtpPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppLoginOtpView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class LoginOtpPresenter implements IAppConfigurationDataObserver, ILoginOtpPresenter {

    private static final String TAG = "LoginOtpPresenter";
    private IAppLoginOtpView view;
    private Context context;
    /**
     * Set by setForPatchAction before createSession; when true, the session run patches the
     * profile with the code first.
     */
    private boolean isForPatchAction;

    /**
     * Filled by notifyUpdate and null until the first non-null configuration arrives; getAppConfig
     * returns it as it stands.
     */
    private AppConfig appConfig;
    /**
     * Read by the access flow for a fallback auth token, the user id and the container id.
     */
    private AuthPreferences pref;

    public LoginOtpPresenter(IAppLoginOtpView view, Context context) {
        this.view = view;
        this.context = context;
        pref = new AuthPreferences(context);
    }

    @Override
    public void createSession(String Otp) {
        // The code is captured in the Runnable so the patch call and the session call both use the
        // same value.
        HCApplication.addTaskToExecutor(new GetUserSessionRunnable(Otp));
    }

    @Override
    public void setForPatchAction(boolean forPatchAction) {
        isForPatchAction = forPatchAction;
    }

    @Override
    public void getConfig() {
        // After registering, configuration pushes reach notifyUpdate; release must be called to
        // unregister.
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
    }

    @Override
    public void resendOtp(){
        HCApplication.addTaskToExecutor(new PostResendPin());
    }

    @Override
    public void release() {
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
    }

    @Override
    public void getSingleEventData() {
        // The helper picks the start mode: onComplete opens single-event mode, onSecurity opens
        // the security single-event app with that event, and onFailure falls back to multi-event
        // mode.
        new SingleEventHelper().getSingleEventModeData(new SingleEventHelper.
                OnCompleteCallback() {
            @Override
            public void onComplete(Event event) {
                view.startSingleEventMode();
            }

            @Override
            public void onSecurity(Event event) {
                view.startSecuritySingleEventApp(event);
            }

            @Override
            public void onFailure() {
                view.startMultiEventMode();
            }
        });
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public void getAccess(String eventId,String code) {
        HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId,code));
    }

    @Override
    public void notifyUpdate(AppConfig appConfig) {
        // A null update is ignored, so the last configuration and its styling stay in place.
        if (appConfig != null) {
            this.appConfig = appConfig;
            this.view.initHeaderView(this.appConfig);
            this.view.setColorScheme(this.appConfig.getColourScheme());
        }
    }


    /**
     * Asks the server to resend the code for the user id of the profile held in AppSingleton.
     */
    private class PostResendPin implements Runnable{

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            Call<BaseResponse> call = networkManager.postResendPin(AppSingleton.getInstance().getProfile().getUserId());
            try {
                Response<BaseResponse> response = call.execute();
                if(response.isSuccessful()){
                    view.successResendPassword();
                }else {
                    Gson gson = new Gson();
                    // Stays null when the error body is not valid JSON, so the generic message
                    // below is used.
                    ErrorResponse res = null;
                    try {
                        res = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // Server details are shown only when the parsed body carries an error object;
                    // otherwise the localized fallback text is shown.
                    if (res != null && res.getError() != null)
                        view.unSuccessResendPassword(res.getError().getDetails());
                    else
                        view.unSuccessResendPassword(context.getString(R.string.something_went_wrong));
                }
            } catch (IOException e) {
                // On a network error the view gets the failure callback with a generic message.
                e.printStackTrace();
                view.unSuccessResendPassword(context.getString(R.string.something_went_wrong));
            }
        }
    }


    private class GetUserSessionRunnable implements Runnable {

        private String Otp;

        public GetUserSessionRunnable(String Otp) {
            this.Otp = Otp;
        }

        @Override
        public void run() {
            //create new session for user
            NetworkManager networkManager = new NetworkManager();
            // Patch path: a failed patch, or a patch with a network error, ends here with a
            // generic error dialog.
            if(isForPatchAction) {
                // The patch sends the profile's user id with this code, and only a successful
                // response moves on to creating the session.
                boolean isSuccessful = patchProfile(networkManager, AppSingleton.getInstance().getProfile().getUserId(), Otp);
                if (isSuccessful) {
                    createNewSession(networkManager);
                } else {
                    view.callDialog(context.getString(R.string.error), context.getString(R.string.try_again), 404);
                }
            }else{
                createNewSession(networkManager);
            }
        }

        private boolean patchProfile(NetworkManager networkManager, String userId, String otp) {
            // Any non-2xx response or IOException yields false, which makes the caller show the
            // generic error dialog.
            Call<ProfileResponse> call = networkManager.patchProfileOtp(view.getAppContext(),userId,otp);
            try {
                Response<ProfileResponse> response = call.execute();
                return response.isSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        private void createNewSession(NetworkManager networkManager) {
            // The device's Firebase instance token goes into the session request together with the
            // email, code, device id and app version.
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            Call<SessionResponse> call = networkManager.postSessionV2("YOUR_APP_KEY",
                    AppSingleton.getInstance().getProfile().getEmail(), Otp,
                    CommonUtils.deviceId(context), CommonUtils.appVersion(), firebaseToken);
            try {
                Response<SessionResponse> response = call.execute();
                if(response.isSuccessful()){
                    SessionResponse session = response.body();
                    // On success the email and, when present, the user id are saved before the
                    // session is stored in the singleton.
                    AuthPreferences authPreferences = new AuthPreferences(context);
                    authPreferences.setUserEmail(AppSingleton.getInstance().getProfile().getEmail());
                    if (AppSingleton.getInstance().getProfile().getUserId() != null) {
                        authPreferences.setUserId(AppSingleton.getInstance().getProfile().getUserId());
                    }
                    Session _session = session.getSession();
                    AppSingleton.getInstance().setSession(_session);
                    // Each token is saved only when non-empty, so a null or empty value in the
                    // response leaves any stored token untouched.
                    if ((_session.getToken() != null) && (!_session.getToken().isEmpty()))
                        authPreferences.setFirebaseToken(_session.getToken());

                    if ((_session.getAccess_token() != null) && (!_session.getAccess_token().isEmpty()))
                        authPreferences.setAuthToken(_session.getAccess_token());

                    // Navigation waits for Firebase sign-in with the session token; a failed
                    // sign-in shows a toast and does not advance the view.
                    FireBaseManager.getInstance(true).fbAuth(_session.getToken(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(context, "Authentication failed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The profile's registered flag is passed on to callNextActivity.
                            view.callNextActivity(AppSingleton.getInstance().getProfile().
                                    isRegistered());
                        }
                    });
                }else {

                    Gson gson = new Gson();
                    // The error body is read before the status checks; an IOException here reaches
                    // the outer handler and its generic dialog.
                    String json = response.errorBody().string();
                    try {

                        // 404 replaces the profile with an empty one, while 409 and 422 keep it;
                        // all three continue with callNextActivity(false).
                        if (response.code() == 404) {
                            AppSingleton.getInstance().setProfile(new Profile());
                            view.callNextActivity(false);
                        } else if (response.code() == 409) {
                            view.callNextActivity(false);
                        } else if (response.code() == 422) {
                            view.callNextActivity(false);
                        } else {
                            // Other statuses show the server's title, details and status; a parse
                            // failure or a missing error object throws into the catch below, which
                            // shows the generic dialog.
                            ParentModel res = gson.fromJson(json, ParentModel.class);
                            view.callDialog(res.getError().getTitle(), res.getError().getDetails(), res.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.callDialog(context.getString(R.string.error), context.getString(R.string.try_again), 404);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                view.callDialog(context.getString(R.string.error), context.getString(R.string.try_again), 404);
            }
        }
    }

    /**
     * Requests access to an event with a code, then links the current event's container to the
     * user.
     */
    private class GetAccessRunnable implements Runnable{

        private String code;
        private String eventId;
        public GetAccessRunnable(String eventId,String code){
            this.code = code;
            this.eventId = eventId;
        }
        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            // The in-memory session's access token is preferred; the stored token is used when
            // that one is null or empty.
            String access_token = AppSingleton.getInstance().getSession().getAccess_token();
            if(access_token == null || access_token.isEmpty()){
                access_token = pref.getAuthToken();
            }
            Call<AccessEventResponse> call = networkManager.postAccess(access_token, eventId, this.code);
            try {
                Response<AccessEventResponse> response = call.execute();
                if(response.isSuccessful()){
                    // The event comes from AppSingleton, not from eventId, so a current event must
                    // be set before getAccess is called.
                    Event event = AppSingleton.getInstance().getCurrentEvent();
                    // A non-empty container is added for the user in Firebase and saved in
                    // preferences; a null or empty one skips both steps.
                    if (event.getContainer() != null && !event.getContainer()
                            .equals("")) {
                        FireBaseManager.getInstance().addUserContainer(
                                pref.getUserId(),
                                event.getContainer());
                        pref.setContainerId(event.getContainer());
                    }
                    // Crash data is tagged with the event id before the view shows the event.
                    CommonUtils.setCrashData(context, event.getEventId(), null, null);
                    view.showEvent();
                }else{
                    // CommonUtils turns the raw error body into the message shown in the alert.
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network error still produces a view callback.
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }

        }
    }

}
