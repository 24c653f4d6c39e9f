/*
 * Runs an email login screen. The user types an address and sees a live validity icon; the
 * keyboard's done action validates the address locally and hands it to a presenter. The presenter
 * answers through the view interface methods, which post their work to the UI thread. Those
 * methods route the user to OTP entry, registration or patching, an event list, a single event, or
 * a password prompt for secured events. While a request runs, showDialog and dismissDialog swap
 * the form for a progress state, and shared data moves through AppSingleton. Configuration is
 * requested on each resume, and the presenter is released on each pause.
 */
package com.selnovo.activities.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.dialogs.EnterPasswordDialog;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.dialogs.LoginEmailWarningDialog;
import com.selnovo.dialogs.PolicyDialog;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.Auth;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.responses.AuthResponse;
import com.selnovo.models.temp.LoginEmail;
import com.selnovo.presenters.impl.LoginEmailPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeePresenter;
import com.selnovo.presenters.interfaces.ILoginEmailPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.HcEdittext;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppLoginEmailView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * View side of the login presenter; most callbacks post to UIThread so they may be invoked from
 * threads other than the main one.
 */
public class AppLoginEmailActivity extends AppBaseActivity implements IAppLoginEmailView {

    private static final String TAG = "AppLoginEmailActivity";
    private HCTextView description;
    private HCTextView title;
    private HCTextView tvPolicy;
    private HcEdittext email;
    private ImageView checkValidImg;
    private ImageView ivEmail;
    private ProgressBar progressBar;
    private FrameLayout flEmailBox;
    private LinearLayout llContent;
    /**
     * Decides the outcome of successRegistration: false opens the event list, true shows a saved
     * toast and closes the screen.
     */
    private boolean isEditable = false;
    private ILoginEmailPresenter presenter;
    /**
     * Kept in a field, unlike the password dialogs built in startSecuritySingleEventApp, so
     * redirectToProfile can close it.
     */
    private EnterPasswordDialog enterPasswordDialog;
    /**
     * Last password entered in a password dialog; passed as the "password" extra to the attendee
     * profile screen and null until one is entered.
     */
    private String eventPassword;
    /**
     * Most recent warning from callDialog; DialogCallback.onAccept dismisses whichever instance
     * this holds at that moment.
     */
    private LoginEmailWarningDialog dialog;
    /**
     * Scheme last given to setColorScheme; used for the password dialog when no current event is
     * set.
     */
    private String colorScheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter gets this activity as both context and view; views must be bound before
        // listeners and input type are set, since both use the fields initViews fills.
        // ADJUST_RESIZE lets the layout shrink above the keyboard.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_login_email);
        presenter = new LoginEmailPresenter(this, this);
        initViews();
        initListeners();
        init();
    }

    private void initViews() {
        checkValidImg = (ImageView) findViewById(R.id.valid_email_img);
        description = (HCTextView) findViewById(R.id.description);
        email = (HcEdittext) findViewById(R.id.email_input);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        flEmailBox = (FrameLayout) findViewById(R.id.flEmailBox);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        ivEmail = (ImageView) findViewById(R.id.ivEmail);
        title = (HCTextView) findViewById(R.id.title);
        tvPolicy = (HCTextView) findViewById(R.id.tvPolicy);
    }

    private void initListeners() {
        // The editor listener submits on done, while the text watcher refreshes the validity icon
        // on every edit.
        email.setOnEditorActionListener(new EmailListener());
        email.addTextChangedListener(new EmailCheckListener());
    }

    private void init() {
        // The email variation plus the no-suggestions flag gives an email keyboard without
        // suggestion strips for the address.
        email.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Returns the activity itself, so anything using it gets an activity context rather than the
     * application context.
     */
    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public void successResendPassword() {
        // Resend results are only logged; the screen state is left unchanged.
        Log.e(TAG, "successResendPassword: ");
    }

    @Override
    public void unSuccessResendPassword(final String error) {
        Log.e(TAG, "unSuccessResendPassword: " + error);
    }

    /**
     * Plain explicit intent with no extras; callers start it themselves.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, AppLoginEmailActivity.class);
    }

    @Override
    public void callDialog(final String errorTitle, final String errorDescription) {
        // Posted because presenter callbacks may arrive off the main thread. Each call replaces
        // the dialog field. The dialog ignores back and outside taps, so only its callback clears
        // the progress state.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dialog = new LoginEmailWarningDialog(AppLoginEmailActivity.this);
                dialog.setCallback(new DialogCallback());
                dialog.setErrorTitle(errorTitle);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setErrorDescription(errorDescription);
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        // getConfig runs on every resume, pairing with release in onPause, so returning to the
        // screen requests configuration again.
        super.onResume();
        presenter.getConfig();
    }

    @Override
    public void setColorScheme(final String scheme) {
        // A null scheme leaves the screen unstyled and colorScheme unchanged. The tint calls need
        // Lollipop APIs, so older devices keep default status bar and icon colours but still get
        // the coloured links and title.
        if (scheme != null) {
            colorScheme = scheme;
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ColorStateList colorStateList = CommonUtils.getColorStateList(scheme);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.parseColor(scheme));
                        ivEmail.setImageTintList(colorStateList);
                        progressBar.setIndeterminateTintList(colorStateList);
                    }

                    final SpannableString s =
                            new SpannableString("By entering your email address you accept our privacy \n" +
                                    " policy, terms of service and acceptible use policy");
                    final ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            new PolicyDialog(AppLoginEmailActivity.this, scheme, "https://www.eventapp.example/draft-privacy-policy").show();
                        }
                    };
                    final ClickableSpan clickableSpan2 = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            new PolicyDialog(AppLoginEmailActivity.this, scheme, "https://www.eventapp.example/user-terms-of-service").show();
                        }
                    };
                    final ClickableSpan clickableSpan3 = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            new PolicyDialog(AppLoginEmailActivity.this, scheme, "https://www.eventapp.example/acceptable-use-policy").show();
                        }
                    };
                    // Offsets index into the literal above, newline included. 46 is where
                    // "privacy" starts, 64 where "terms" starts, and 85 where the last phrase
                    // starts, which runs to the end. Any change to the wording shifts these and
                    // means recounting.
                    s.setSpan(clickableSpan1, 46, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(clickableSpan2, 64, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(clickableSpan3, 85, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The link colour follows the scheme, and LinkMovementMethod is what makes the
                    // ClickableSpans respond to taps.
                    tvPolicy.setLinkTextColor(CommonUtils.parseColor(scheme));
                    tvPolicy.setText(s);
                    tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
                    title.setTextColor(CommonUtils.parseColor(scheme));
                    description.setText(R.string.please_start_by_entering);
                }
            });
        }
    }

    private void assembleData() {
        // The field text is trimmed and copied into the shared user.
        AppSingleton.getInstance().getUser().setEmail(email.getText().toString().trim());
    }

    /**
     * Shows a progress state rather than a dialog. The keyboard is hidden and the form removed.
     * The description is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void showDialog() {
        hideKeyboard();
        progressBar.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        description.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showDialog and restores the form; calling it when nothing is in progress only
     * ensures the form is showing.
     */
    private void dismissDialog() {
        progressBar.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        description.setVisibility(View.VISIBLE);
    }

    private void checkEmail() {
        LoginEmail user = new LoginEmail();
        user.setEmail(email.getText().toString().trim());
        showDialog();
        if (presenter.validateEmail(user.getEmail().trim())) {
            final Profile profile = new Profile();
            profile.setEmail(user.getEmail());
            AppSingleton.getInstance().setProfile(profile);
            presenter.checkEmail(user);
        } else {
            callDialog(getString(R.string.error), getString(R.string.please_input_valid_email));
        }
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and finishes directly after restoring the form.
        dismissDialog();
        finish();
    }

    /**
     * Callback for the email warning dialog; both actions restore the form, and only onAccept also
     * dismisses the dialog held in the dialog field.
     */
    private class DialogCallback implements OnDialogActionCallback {

        @Override
        public void onNextAction(String value) {
            dismissDialog();
        }

        @Override
        public void onAccept() {
            dismissDialog();
            dialog.dismiss();
        }

    }

    @Override
    public void completeData(final AuthResponse response) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A registered auth sends an OTP, stores the email and moves to the OTP screen. An
                // unregistered auth patches the user. A null response or auth registers a new
                // user. The patch and register calls use the trimmed field text.
                if (response != null && response.getAuth() != null) {
                    if (response.getAuth().isRegistered()) {
                        // Only this path clears the progress state here; the patch and register
                        // paths leave it shown, and successRegistration and unSuccessRegistration
                        // both clear it.
                        dismissDialog();
                        presenter.sendOtp();
                        // The email must be stored in the user before the OTP activity starts;
                        // assembleData stores the trimmed text.
                        assembleData();
                        startActivity(AppLoginOtpActivity.newInstance(AppLoginEmailActivity.this));
                        // Finishing after the start means back from the OTP screen does not return
                        // to this one.
                        finish();
                    } else {
                        presenter.patchUser(email.getText().toString().trim());
                    }
                } else {
                    Auth auth = new Auth();
                    auth.setEmail(email.getText().toString().trim());
                    presenter.registerUser(email.getText().toString().trim());
                }
            }
        });
    }

    private class EmailCheckListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed so surrounding spaces do not mark an address invalid; an empty field hides
            // the icon rather than flagging it.
            String data = s.toString().trim();
            if (data.isEmpty()) {
                checkValidImg.setVisibility(View.GONE);
            } else {
                // Validity shows as the icon's enabled state plus a tint. Tinting needs Lollipop,
                // so on older versions the icon is hidden in both cases rather than shown
                // untinted.
                boolean isValid = CommonUtils.isCheckValidEmail(data);
                checkValidImg.setVisibility(View.VISIBLE);
                if (isValid) {
                    checkValidImg.setEnabled(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        checkValidImg.setImageTintList(CommonUtils.getColorStateList("#7ed321"));
                    } else {
                        checkValidImg.setVisibility(View.GONE);
                    }
                } else {
                    checkValidImg.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        checkValidImg.setImageTintList(CommonUtils.getColorStateList("#d0021b"));
                    } else {
                        checkValidImg.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    private class EmailListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the done action submits; returning false leaves the event unconsumed, so the
            // editor's default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkEmail();
            }
            return false;
        }
    }

    @Override
    public void successRegistration() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The same string resource names the event in both Mixpanel and Firebase
                // Analytics, so both report it under one name.
                MixpanelAPI
                        .getInstance(AppLoginEmailActivity.this, getString(R.string.mixpanel_project_token))
                        .track(getString(R.string.attendee_created));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppLoginEmailActivity.this);
                Bundle parameters = new Bundle();;
                parameters.putString("APP_ID", "YOUR_APP_ID");
                firebaseAnalytics.logEvent(getString(R.string.attendee_created), parameters);
                dismissDialog();
                // False hands off to startMultiEventMode, which posts again and finishes this
                // screen. Otherwise a short toast appears, and finish runs 500 ms later through a
                // Handler bound to this UI thread's looper.
                if (!isEditable) {
                    startMultiEventMode();
                } else {
                    Toast.makeText(getAppContext(), getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public void unSuccessRegistration(String code, final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // A non-empty message becomes a long toast. A null or empty one falls back to a
                // generic error dialog, shown only while the activity still exists, because
                // showing a dialog on a destroyed activity's window fails.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    ErrorDialog dialog = new ErrorDialog(AppLoginEmailActivity.this, null,
                            getString(R.string.something_wrong));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    if(!isDestroyed()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void startMultiEventMode() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // Uses the application context for the intent and finishes, so back from the event
                // list does not return to login.
                Intent intent = new Intent(getApplicationContext(), AppMainEventsActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void startSingleEventApp() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Finishes after starting, so the login screen leaves the back stack.
                startActivity(EventMainActivity.newInstance(getAppContext()));
                finish();
            }
        });
    }

    @Override
    public void startSecuritySingleEventApp() {
        // Branches on two checks: whether the profile has a non-empty full name, and whether the
        // event's security equals "password" ignoring case. With a name, an attendee of a password
        // event, or any event without it, goes to presenter.getAccess with no password. Without a
        // name, those cases open the attendee profile screen with eventPassword. In both branches,
        // a non-attendee of a password event gets the password dialog. Nothing runs once the
        // activity is finishing.
        if (!isFinishing()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final Event event = AppSingleton.getInstance().getCurrentEvent();
                    String username = AppSingleton.getInstance().getProfile().getFullName();
                    if(username != null && (username == null || !username.isEmpty())) {
                        if(event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
                            // The attendee lookup answers asynchronously, so its callback checks
                            // isDestroyed before showing a dialog; the activity may be gone by
                            // then.
                            FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(),
                                    AppSingleton.getInstance().getProfile().getUserId(), new IEventAttendeePresenter() {
                                        @Override
                                        public void didReceivedAttendeeDetail(boolean isAttendee) {
                                            if (isAttendee) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                presenter.getAccess(event.getEventId(), null);
                                            } else {
                                                EnterPasswordDialog enterPasswordDialog = new EnterPasswordDialog(AppLoginEmailActivity.this, event.getColourScheme());
                                                enterPasswordDialog.setCallback(new PasswordCallbackDialog());
                                                if (!isDestroyed()) {
                                                    enterPasswordDialog.show();
                                                }
                                            }
                                        }
                                    });

                        } else {
                            // A null event ends here with no navigation and no change to the
                            // progress state.
                            if(event != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                presenter.getAccess(event.getEventId(), null);
                            }
                        }
                    } else {
                        if(event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
                            FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(), AppSingleton.getInstance().getProfile().getUserId(), new IEventAttendeePresenter() {
                                @Override
                                public void didReceivedAttendeeDetail(boolean isAttendee) {
                                    if (isAttendee) {
                                        Intent intent = new Intent(AppLoginEmailActivity.this, AppNewAttendeeProfileActivity.class);
                                        // eventPassword may still be null if no password has been
                                        // entered on this screen.
                                        intent.putExtra("password", eventPassword);
                                        startActivity(intent);
                                    } else {
                                        EnterPasswordDialog enterPasswordDialog = new EnterPasswordDialog(AppLoginEmailActivity.this, event.getColourScheme());
                                        enterPasswordDialog.setCallback(new PasswordCallbackDialog());
                                        if (!isDestroyed()) {
                                            enterPasswordDialog.show();
                                        }
                                    }
                                }
                            });
                        } else {
                            if(event != null) {
                                // Clears the progress state before opening the profile screen;
                                // this screen is not finished, so back returns to it.
                                dismissDialog();
                                Intent intent = new Intent(AppLoginEmailActivity.this, AppNewAttendeeProfileActivity.class);
                                intent.putExtra("password", eventPassword);
                                startActivity(intent);
                            }
                        }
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
                // Manager data is cleared before the event screen starts; this screen is not
                // finished.
                FireBaseManager.getInstance(true).clearData();
                if(!showSplashScreenForEvent()){
                    startActivity(EventMainActivity.newInstance(AppLoginEmailActivity.this));
                } else {
                    startActivity(EventSplashActivity.newInstance(AppLoginEmailActivity.this));
                }
            }
        });
    }

    private boolean showSplashScreenForEvent(){
        // True when there is no current event or its splash value is non-empty. For example, an
        // event with a null or "" splash gives false, and the main event screen opens directly.
        Event event = AppSingleton.getInstance().getCurrentEvent();
        if(event == null || (event != null && event.getAppSplashScreen()!= null && !event.getAppSplashScreen().isEmpty())){
            return true;
        } else{
            return false;
        }
    }

    @Override
    public void showAlertAccessDenied(final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The error dialog ignores back and outside taps, so OK is the only way on, and OK
                // always leads to the password dialog. isDestroyed is checked again at each step
                // because the tap can come long after posting.
                if(!isDestroyed()) {
                    final ErrorDialog dialog = new ErrorDialog(AppLoginEmailActivity.this,
                            getString(R.string.error), message);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!isDestroyed()) {
                                dialog.dismiss();
                                // Prefers the current event's scheme and falls back to the one
                                // saved by setColorScheme, which is null if no scheme has arrived
                                // yet.
                                String scheme = AppSingleton.getInstance().getCurrentEvent() != null
                                        ? AppSingleton.getInstance().getCurrentEvent().getColourScheme() :
                                        colorScheme;
                                // Stored in the field so redirectToProfile can dismiss it once
                                // access is granted.
                                enterPasswordDialog = new EnterPasswordDialog(AppLoginEmailActivity.this, scheme);
                                enterPasswordDialog.setCallback(new PasswordCallbackDialog());
                                if (!isDestroyed()) {
                                    enterPasswordDialog.show();
                                }
                            }
                        }
                    });
                    if (!isDestroyed()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void redirectToProfile() {
        // Closes the field-held password dialog if it is open, then opens the attendee profile
        // with the last entered password; this screen stays open.
        if (enterPasswordDialog != null && enterPasswordDialog.isShowing()) {
            enterPasswordDialog.dismiss();
        }
        Intent intent = new Intent(this, AppNewAttendeeProfileActivity.class);
        intent.putExtra("password", eventPassword);
        startActivity(intent);
    }

    /**
     * A null value is ignored. The password is saved before any request so a later redirect can
     * pass it on. With a non-empty profile name the presenter requests access directly; otherwise
     * it checks the event's security with the password. Both use AppSingleton's event name as the
     * id.
     */
    private class PasswordCallbackDialog implements OnDialogActionCallback {

        @Override
        public void onNextAction(String value) {
            if (value != null) {
                eventPassword = value;
                String username = AppSingleton.getInstance().getProfile().getFullName();
                if(username != null && (username == null || !username.isEmpty())){
                    String eventId = AppSingleton.getInstance().getEventName();
                    presenter.getAccess(eventId, value);
                } else {
                    String eventId = AppSingleton.getInstance().getEventName();
                    presenter.checkEventSecurity(eventId, value);
                }
            }
        }

        @Override
        public void onAccept() {

        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden and the presenter released on every pause, before super, matching
        // getConfig in onResume.
        hideKeyboard();
        presenter.release();
        super.onPause();
    }

    private void hideKeyboard() {
        CommonUtils.hideKeyboard(this, email);
    }
}
