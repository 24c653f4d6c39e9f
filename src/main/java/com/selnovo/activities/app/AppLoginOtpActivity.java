/*
 * Drives a four-digit OTP login screen whose input triggers a session request through the
 * presenter, which then drives the screen through the view callbacks below. Typing into the fourth
 * field submits the code once the combined OTP has four characters, and the inputs are swapped for
 * a progress bar until a callback restores them. On success, a SINGLE app type loads one event,
 * checks its security setting, may ask for a password, requests access and finally opens the
 * event. Any other app type goes straight to the events list. The presenter fetches config in
 * onResume and is released in onPause, and most callbacks post their UI work to the main thread.
 */
package com.selnovo.activities.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.dialogs.EnterPasswordDialog;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.dialogs.LoginEmailWarningDialog;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Event;
import com.selnovo.presenters.impl.LoginOtpPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeePresenter;
import com.selnovo.presenters.interfaces.ILoginOtpPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.AsteriskPasswordTransformationMethod;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.OtpView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppLoginOtpView;

public class AppLoginOtpActivity extends AppBaseActivity implements IAppLoginOtpView {

  /**
   * Intent extra key read by parseIntent as a boolean for the presenter's patch-action flag.
   */
  private static final String FOR_PATCH_ACTION = "FOR_PATCH_ACTION";

  private EnterPasswordDialog enterPasswordDialog;
  private ILoginOtpPresenter presenter;

  private LinearLayout rlOtp;
  private ProgressBar progressBar;
  private HCTextView description;
  private OtpView otpview;
  private ImageView ivOtp;
  private TextView resendOtp;
  /**
   * Kept in a field so DialogCallback can dismiss this same warning dialog when the status is 400.
   */
  private LoginEmailWarningDialog dialog;
  /**
   * Remembered so the access-denied path can colour the password dialog when no current event
   * exists.
   */
  private String colorScheme;
  private HCTextView title;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_otp);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    // The presenter must exist before init(), because parseIntent passes the flag to it, and the
    // views must exist before initListener attaches watchers to them.
    presenter = new LoginOtpPresenter(this, this);
    initViews();
    initListener();
    init();
  }

  private void initListener() {
    // Only the fourth field is watched, so submission fires when that field changes rather than
    // when earlier digits change.
    otpview.mOtpFourField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty OTP only shows a toast. Submission needs text in the fourth field and an OTP of
        // exactly four characters, e.g. "1234" calls completeData while "123" does nothing.
        if (otpview.getOTP() != null && otpview.getOTP().isEmpty()) {
          Toast.makeText(AppLoginOtpActivity.this, getResources().getString(R.string.enter_otp), Toast.LENGTH_SHORT).show();
        } else if (otpview.mOtpFourField.getText().length() != 0 && otpview.getOTP().length() == 4) {
          completeData();
        }
      }
    });
    resendOtp.setOnClickListener(new ResendOtpClickListener());
  }

  /**
   * Shows the progress state before the request. The outcome returns through callNextActivity or
   * callDialog, which restore the inputs.
   */
  private void completeData() {
    showDialog();
    presenter.createSession(otpview.getOTP());
  }

  private void init() {
    parseIntent();
  }

  private void initViews() {
    otpview = (OtpView) findViewById(R.id.otp_view);
    description = (HCTextView) findViewById(R.id.description);
    resendOtp = (TextView) findViewById(R.id.resendOtp);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    rlOtp = (LinearLayout) findViewById(R.id.rlOtp);
    ivOtp = (ImageView) findViewById(R.id.ivOtp);
    title = (HCTextView) findViewById(R.id.title);
    otpview.mOtpOneField.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    otpview.mOtpTwoField.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    otpview.mOtpThreeField.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    otpview.mOtpFourField.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    // The resend link stays hidden until 2000 ms after the views are set up.
    UIThread.getInstance().postDelayed(new Runnable() {
      @Override
      public void run() {
        resendOtp.setVisibility(View.VISIBLE);
      }
    }, 2000);
  }

  /**
   * The intent carries no extras, so parseIntent finds no bundle and never calls setForPatchAction
   * for it.
   */
  public static Intent newInstance(Context context){
    return new Intent(context,AppLoginOtpActivity.class);
  }

  /**
   * Success with an app type equal to "SINGLE", compared ignoring case, loads single-event data.
   * Success with a null config or any other type opens the events list and finishes this screen.
   * Failure shows an invalid-OTP alert and keeps the screen open.
   */
  @Override
  public void callNextActivity(final boolean success) {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        dismissDialog();
        if (success) {
          if (presenter.getAppConfig() != null && presenter.getAppConfig().getTypeApp().equalsIgnoreCase("SINGLE")) {
            presenter.getSingleEventData();
          } else {
            startActivity(AppMainEventsActivity.newInstance(AppLoginOtpActivity.this));
            finish();
          }
        } else {
          showAlert(getString(R.string.error), getString(R.string.invalid_otp));
        }
      }
    });
  }

  /**
   * Clears all four digits and refocuses the first one before showing the warning. The status is
   * handed to DialogCallback, which decides where the user goes on accept. Nothing is shown once
   * the activity is destroyed, and exceptions are only printed.
   */
  @Override
  public void callDialog(final String title, final String message, final int status) {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        try {
          if (!AppLoginOtpActivity.this.isDestroyed()) {
            otpview.mOtpOneField.setText("");
            otpview.mOtpTwoField.setText("");
            otpview.mOtpThreeField.setText("");
            otpview.mOtpFourField.setText("");
            otpview.mOtpOneField.requestFocus();
            dialog = new LoginEmailWarningDialog(AppLoginOtpActivity.this);
            dialog.setCallback(new DialogCallback(status));
            dialog.setErrorTitle(getResources().getString(R.string.error));
            dialog.setErrorDescription(message);
            dialog.show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The description text is set only when a config arrives, so a null config leaves the layout's
   * text in place.
   */
  @Override
  public void initHeaderView(AppConfig appConfig) {
    if (appConfig != null) {
      UIThread.getInstance().post(new Runnable() {
        @Override
        public void run() {
          description.setText(R.string.otp_description);
        }
      });
    }
  }

  @Override
  public Context getAppContext() {
    return this;
  }

  @Override
  public void unSuccessResendPassword(final String errorMessage) {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        dismissDialog();
        showAlert(getResources().getString(R.string.error),errorMessage);
      }
    });
  }

  @Override
  public void successResendPassword() {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        dismissDialog();
        showAlert(getString(R.string.password_reset_successful),
                getString(R.string.please_check_email));
      }
    });
  }

  /**
   * The scheme is stored even before the posted runnable runs. The status bar colour, progress
   * tint and image tint are applied only from Lollipop on, because those window and tint-list
   * calls need API 21.
   */
  @Override
  public void setColorScheme(final String colorScheme) {
    if (colorScheme != null) {
      this.colorScheme = colorScheme;
      UIThread.getInstance().post(new Runnable() {
        @Override
        public void run() {
          final ColorStateList colors = CommonUtils.getColorStateList(colorScheme);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.parseColor(colorScheme));
            progressBar.setIndeterminateTintList(colors);
            ivOtp.setImageTintList(colors);
          }
          otpview.mOtpOneField.setTextColor(CommonUtils.parseColor(colorScheme));
          otpview.mOtpTwoField.setTextColor(CommonUtils.parseColor(colorScheme));
          otpview.mOtpThreeField.setTextColor(CommonUtils.parseColor(colorScheme));
          otpview.mOtpFourField.setTextColor(CommonUtils.parseColor(colorScheme));
          title.setTextColor(CommonUtils.parseColor(colorScheme));
        }
      });
    }
  }

  /**
   * The alert can't be cancelled by back or outside taps. Callers reach it from runnables posted
   * to the UI thread.
   */
  private void showAlert(String title, String description){
    if(!isDestroyed()){
      ErrorDialog dialog = new ErrorDialog(this,title,description);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();
    }
  }

  @Override
  public void startMultiEventMode() {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        dismissDialog();
        startActivity(AppMainEventsActivity.newInstance(AppLoginOtpActivity.this));
        finish();
      }
    });
  }

  @Override
  public void startSingleEventMode() {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        dismissDialog();
        startActivity(EventMainActivity.newInstance(AppLoginOtpActivity.this));
        finish();
      }
    });
  }

  /**
   * A non-null event whose security value is "password", compared ignoring case, first looks up
   * the attendee. If the lookup succeeds, access is requested with a null password, and otherwise
   * a password dialog in the event's colour is shown. Any other non-null event requests access
   * directly, and a null event does nothing.
   */
  @Override
  public void startSecuritySingleEventApp(final Event event) {
    if (event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
      FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(),
              AppSingleton.getInstance().getProfile().getUserId(), new IEventAttendeePresenter() {
                @Override
                public void didReceivedAttendeeDetail(boolean success) {
                  if (success) {
                    showDialog();
                    presenter.getAccess(event.getEventId(), null);
                  } else {
                    final EnterPasswordDialog dialog = new EnterPasswordDialog(AppLoginOtpActivity.this, event.getColourScheme());
                    dialog.setCallback(new PasswordCallbackDialog());
                    if (!isDestroyed()) {
                      dialog.show();
                    }
                  }
                }
              });
    } else if (event != null) {
      UIThread.getInstance().post(new Runnable() {
        @Override
        public void run() {
          showDialog();
        }
      });
      // Runs on the calling thread, so the request may start before the posted progress state
      // appears.
      presenter.getAccess(event.getEventId(), null);
    }
  }

  /**
   * Clears the Firebase manager's data before opening the event. This screen is not finished here,
   * unlike the other navigation callbacks.
   */
  @Override
  public void showEvent() {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        dismissDialog();
        FireBaseManager.getInstance(true).clearData();
        if (!showSplashScreenForEvent()) {
          startActivity(EventMainActivity.newInstance(AppLoginOtpActivity.this));
        } else {
          startActivity(EventSplashActivity.newInstance(AppLoginOtpActivity.this));
        }
      }
    });
  }

  /**
   * Returns true when there is no current event or it has a non-empty splash value. Only an event
   * with a null or empty splash value goes straight to the main event screen.
   */
  private boolean showSplashScreenForEvent() {
    final Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
    return currentEvent == null ||
            (currentEvent.getAppSplashScreen() != null
                    && !currentEvent.getAppSplashScreen().isEmpty());
  }

  /**
   * The denial can only be acknowledged with OK, which opens a password dialog. Its colour comes
   * from the current event, or from the stored colorScheme when none is set.
   */
  @Override
  public void showAlertAccessDenied(final String message) {
    UIThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (!isDestroyed()) {
          final ErrorDialog dialog = new ErrorDialog(AppLoginOtpActivity.this, getString(R.string.error), message);
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (!isDestroyed()) {
                dialog.dismiss();
                String colorScheme = AppSingleton.getInstance().getCurrentEvent() != null ?
                        AppSingleton.getInstance().getCurrentEvent().getColourScheme() : AppLoginOtpActivity.this.colorScheme;
                enterPasswordDialog = new EnterPasswordDialog(AppLoginOtpActivity.this, colorScheme);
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
  protected void onResume() {
    super.onResume();
    // Config is requested on every resume, matching the release in onPause.
    presenter.getConfig();
  }

  private void parseIntent() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      presenter.setForPatchAction(bundle.getBoolean(FOR_PATCH_ACTION));
    }
  }

  /**
   * Despite the name, no dialog is shown here: the OTP row and description are replaced by the
   * progress bar. The destroyed check avoids touching views of a finished activity.
   */
  private void showDialog() {
    if (!isDestroyed()) {
      progressBar.setVisibility(View.VISIBLE);
      description.setVisibility(View.INVISIBLE);
      rlOtp.setVisibility(View.GONE);
    }
  }

  /**
   * Reverses showDialog, and every callback that finishes a request calls it before showing an
   * alert or navigating.
   */
  private void dismissDialog() {
    if (!isDestroyed()) {
      progressBar.setVisibility(View.GONE);
      rlOtp.setVisibility(View.VISIBLE);
      description.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onPause() {
    // The presenter is released before the superclass pause, so work started here is dropped
    // whenever the screen leaves the foreground.
    presenter.release();
    super.onPause();
  }

  /**
   * Hides the keyboard for each of the four digit fields in turn.
   */
  private void hideKeyboard() {
    View[] views = new View[]{otpview.mOtpOneField, otpview.mOtpTwoField, otpview.mOtpThreeField, otpview.mOtpFourField};
    for (View view : views) {
      CommonUtils.hideKeyboard(this, view);
    }
  }

  /**
   * Carries the status from callDialog so that accepting the warning can choose the next screen.
   */
  private class DialogCallback implements OnDialogActionCallback {

    private int status;

    public DialogCallback(int status) {
      this.status = status;
    }

    @Override
    public void onNextAction(String value) {
      dismissDialog();
    }

    @Override
    public void onAccept() {
      dismissDialog();
      // Status 400 only closes the warning, leaving the user here to retry. Status 404 returns to
      // email login. Any other value, e.g. 500, opens profile details. The last two finish this
      // activity.
      if(status == 400 && !isDestroyed()){
        dialog.dismiss();
      }else if(status == 404){
        startActivity(AppLoginEmailActivity.newInstance(AppLoginOtpActivity.this));
        finish();
      }else{
        startActivity(AppProfileDetailsActivity.newInstance(AppLoginOtpActivity.this));
        finish();
      }
    }
  }

  private class ResendOtpClickListener implements View.OnClickListener {

    /**
     * The outcome arrives through successResendPassword or unSuccessResendPassword, which both
     * restore the inputs and show an alert.
     */
    @Override
    public void onClick(View v) {
      presenter.resendOtp();
      showDialog();
    }
  }

  /**
   * A non-null password is submitted together with the singleton's event name, while a null
   * password sends nothing.
   */
  private class PasswordCallbackDialog implements OnDialogActionCallback {
    @Override
    public void onNextAction(final String password) {
      if (password != null) {
        final String eventName = AppSingleton.getInstance().getEventName();
        presenter.getAccess(eventName, password);
      }
    }

    /**
     * Accepting needs no action, because submission happens in onNextAction.
     */
    @Override
    public void onAccept() {

    }
  }
}
