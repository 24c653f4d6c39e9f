/*
 * Launch screen that marks the app as started, logs a session-start analytics event, copies
 * push-notification extras into shared static state, and then asks a presenter to check auth and
 * token expiry. The presenter answers through the ISplashActivity callbacks, most of which post UI
 * work to the main thread and route to login, the multi-event list, a single event, an error
 * dialog or a password-gated access check. The shared AppSingleton holds the current event,
 * profile and event name that these callbacks read.
 */
package com.selnovo.activities.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.dialogs.EnterPasswordDialog;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.SplashPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeePresenter;
import com.selnovo.presenters.interfaces.ISplashPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.AppUtils;
import com.selnovo.views.ISplashActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSplashActivity extends AppBaseActivity implements ISplashActivity {
    /**
     * Shown while the presenter works; hidden by each navigation or error callback and shown again
     * when an access request starts.
     */
    private ProgressBar progressBar;
    /**
     * Built in onCreate with this activity as both context and view, released in onPause, and
     * asked for configuration again on every onResume.
     */
    private ISplashPresenter presenter;
    /**
     * False only until the first onResume; any later onResume closes the task, so coming back to
     * this screen exits the app.
     */
    private boolean back = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new SplashPresenter(this, this);
        // Runs before the extras are read, so the start state and start time are set even when the
        // launch comes from a notification.
        initAppStatus();
        registerAnalytics();
        // Any extras replace the shared notification map, even when none of the eight keys below is
        // present. Only non-null string values are copied.
        if (getIntent().getExtras() != null) {
            // A new map is assigned whenever extras exist; if none of the keys below is present it
            // stays empty and the notification flags are left as they were.
            AppUtils.bNotificationData = new HashMap<>();
            if (getIntent().getExtras().getString("type") != null) {
                AppUtils.bNotificationData.put("type", getIntent().getExtras().getString("type"));
            }
            if (getIntent().getExtras().getString("body") != null) {
                AppUtils.bNotificationData.put("body", getIntent().getExtras().getString("body"));
            }
            if (getIntent().getExtras().getString("title") != null) {
                AppUtils.bNotificationData.put("title", getIntent().getExtras().getString("title"));
            }
            if (getIntent().getExtras().getString("event_id") != null) {
                AppUtils.bNotificationData.put("event_id", getIntent().getExtras().getString("event_id"));
            }
            if (getIntent().getExtras().getString("app_id") != null) {
                AppUtils.bNotificationData.put("app_id", getIntent().getExtras().getString("app_id"));
            }
            if (getIntent().getExtras().getString("poll_question_id") != null) {
                AppUtils.bNotificationData.put("poll_question_id", getIntent().getExtras().getString("poll_question_id"));
            }
            if (getIntent().getExtras().getString("room_id") != null) {
                AppUtils.bNotificationData.put("room_id", getIntent().getExtras().getString("room_id"));
            }
            if (getIntent().getExtras().getString("from_user_id") != null) {
                AppUtils.bNotificationData.put("from_user_id", getIntent().getExtras().getString("from_user_id"));
            }
            // One copied key is enough to mark the launch as coming from a notification, which
            // later decides whether the next screen is started without finishing this one.
            if (AppUtils.bNotificationData != null && AppUtils.bNotificationData.size() > 0) {
                AppUtils.bFromNotification = true;
                AppUtils.FromBgNotification = true;
            }
        }
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // Auth is checked before token expiry; the results arrive through the callbacks below,
        // possibly off the main thread, which is why each of them posts to UIThread.
        presenter.checkAuth();
        presenter.checkTokenExpire();
    }

    private void initAppStatus(){
        AppUtils.appStatus = AppUtils.APP_STATUS.START;
        AppUtils.startTime = new Date();
    }

    private void registerAnalytics(){
        // The same session-start event is sent to Mixpanel and Firebase, each carrying the app id
        // under the key from the app_id string resource; Mixpanel keeps it as a super property so
        // later events also carry it.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        try {
            JSONObject props = new JSONObject();
            props.put(getString(R.string.app_id), "YOUR_APP_ID");
            mixpanel.registerSuperProperties(props);
            mixpanel.track(getString(R.string.unique_session_started));
        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.app_id), "YOUR_APP_ID");
        mFirebaseAnalytics.logEvent(getString(R.string.unique_session_started), bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, before the back check, so configuration is requested even on the
        // resume that closes the task.
        presenter.getConf();
        if(back) {
            // finishAndRemoveTask exists only from Lollipop on; older versions fall back to
            // finishAffinity, which finishes the activities of this affinity below and including
            // this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }else{
                finishAffinity();
            }
        }
        back = true;
    }

    @Override
    protected void onPause() {
        // Released before the superclass pause; the next onResume requests configuration again on
        // the same presenter.
        presenter.release();
        super.onPause();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // NAVIGATION
    /////////////////////////////////////////////////////////////////////////////////////////

    public static Intent newInstance(Context context) {
        return new Intent(context, AppSplashActivity.class);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // ISplashActivity IMPLEMENTATION
    /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public void startWithAuth() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // From a notification this activity is not finished, so it stays under the login
                // screen; returning to it triggers onResume with back already true and the task
                // closes.
                if (AppUtils.bFromNotification) {
                    Intent intent = new Intent(AppSplashActivity.this, AppLoginEmailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else {
                    startActivity(AppLoginEmailActivity.newInstance(getAppContext()));
                    finish();
                }
            }
        });
    }

    @Override
    public void startMultiEventApp() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // Same rule as startWithAuth: the notification path keeps this activity alive and
                // only the normal path finishes it.
                if (AppUtils.bFromNotification) {
                    Intent intent = new Intent(AppSplashActivity.this, AppMainEventsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    startActivity(AppMainEventsActivity.newInstance(getAppContext()));
                    finish();
                }
            }
        });
    }

    @Override
    public void startSingleEventApp() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Unlike the other routes, the progress bar is left as is and this activity always
                // finishes.
                startActivity(EventMainActivity.newInstance(getAppContext()));
                finish();
            }
        });
    }

    @Override
    public void showErrorDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // Guards against showing a dialog on a destroyed activity when the network failure
                // arrives late; the progress bar is hidden either way.
                if (!isDestroyed()) {
                    final ErrorDialog errorDialog = new ErrorDialog(AppSplashActivity.this, getString(R.string.error),
                            getString(R.string.network_not_available));
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            // Retry starts again from the auth check; token expiry is not checked
                            // again here.
                            presenter.checkAuth();
                        }
                    });
                    errorDialog.show();
                }
            }
        });
    }

    @Override
    public void logOutUser() {
        // The five singleton fields are cleared before Firebase sign-out and preference wipe, so
        // screens started afterwards see no session.
        AppSingleton.getInstance().setProfile(null);
        AppSingleton.getInstance().setSession(null);
        AppSingleton.getInstance().setUser(null);
        AppSingleton.getInstance().setEventName(null);
        AppSingleton.getInstance().setCurrentEvent(null);
        FirebaseAuth.getInstance().signOut();
        AuthPreferences authPreferences = new AuthPreferences(this);
        authPreferences.clearPreferences();
        // finishAffinity runs before the login screen starts, so the new login activity is the
        // only one left from this flow.
        finishAffinity();
        startActivity(AppLoginEmailActivity.newInstance(this));
    }

    private boolean showSplashScreenForEvent(){
        Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
        // && binds tighter than ||: with no current event the result is true; with an event whose
        // splash screen value is "" or null it is false, and a non-empty value gives true.
        return currentEvent == null || currentEvent.getAppSplashScreen() != null && !currentEvent.getAppSplashScreen().isEmpty();
    }

    @Override
    public void showAlertAccessDenied(final String message) {
        // Checked before posting, so a message that arrives while the activity is finishing shows
        // nothing.
        if(!isFinishing()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final ErrorDialog errorDialog = new ErrorDialog(AppSplashActivity.this,
                            getString(R.string.error), message);
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
                            // OK and cancel both dismiss the error and open the password dialog
                            // for the current event, tinted with its colour scheme.
                            EnterPasswordDialog passwordDialog = new EnterPasswordDialog(AppSplashActivity.this, currentEvent.getColourScheme());
                            passwordDialog.setCallback(new PasswordCallbackDialog());
                            if (!isDestroyed()) {
                                passwordDialog.show();
                            }
                        }
                    });
                    errorDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
                            EnterPasswordDialog passwordDialog = new EnterPasswordDialog(AppSplashActivity.this, currentEvent.getColourScheme());
                            passwordDialog.setCallback(new PasswordCallbackDialog());
                            if (!isDestroyed()) {
                                passwordDialog.show();
                            }
                        }
                    });
                    errorDialog.show();
                }
            });
        }
    }

    @Override
    public void startSecuritySingleEventApp() {
        if(!isFinishing()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final Event event = AppSingleton.getInstance().getCurrentEvent();
                    // Only an eventSec of "password", in any case, goes through the attendee
                    // lookup; any other non-null security value goes straight to getAccess with no
                    // password, and a null event does nothing.
                    if (event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
                        FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(),
                                AppSingleton.getInstance().getProfile().getUserId(), new IEventAttendeePresenter() {
                                    @Override
                                    public void didReceivedAttendeeDetail(boolean isAttendee) {
                                        // Known attendees skip the password prompt and request
                                        // access with a null password; others are asked for one
                                        // through PasswordCallbackDialog.
                                        if(isAttendee){
                                            progressBar.setVisibility(View.VISIBLE);
                                            presenter.getAccess(event.getEventId(), null);
                                        } else {
                                            EnterPasswordDialog passwordDialog = new  EnterPasswordDialog(AppSplashActivity.this,
                                                    event.getColourScheme());
                                            passwordDialog.setCallback(new PasswordCallbackDialog());
                                            if (!isDestroyed()) {
                                                passwordDialog.show();
                                            }
                                        }
                                    }
                                });
                    } else if (event != null){
                        progressBar.setVisibility(View.VISIBLE);
                        presenter.getAccess(event.getEventId(), null);
                    }
                }
            });
        }
    }

    @Override
    public void showEvent() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // Firebase data held by the manager is cleared before opening the event screen.
                FireBaseManager.getInstance(true).clearData();
                // With a splash screen, or no current event, the event splash opens and this
                // activity finishes; otherwise the event main screen opens on top and this one
                // stays, so returning to it closes the task through onResume.
                if (showSplashScreenForEvent()){
                    startActivity(EventSplashActivity.newInstance(AppSplashActivity.this));
                    finish();
                } else {
                    startActivity(EventMainActivity.newInstance(AppSplashActivity.this));
                }
            }
        });
    }

    /**
     * Receives the text entered in any EnterPasswordDialog opened from this activity.
     */
    private class PasswordCallbackDialog implements OnDialogActionCallback {

        @Override
        public void onNextAction(String value) {
            progressBar.setVisibility(View.VISIBLE);
            // Access is requested with the stored event name as the id and the entered text as the
            // password, unlike the attendee path above, which passes the event's id.
            String eventId = AppSingleton.getInstance().getEventName();
            presenter.getAccess(eventId, value);
        }

        @Override
        public void onAccept() {

        }
    }
}
