/*
 * Offers sign-up either through Twitter login or a manual profile form, tinted with the current
 * event's colour. A Twitter tap shows a spinner and starts login through SocialManager. The login
 * result reaches onActivityResult, which forwards it to the auth client and fetches the Twitter
 * profile. setProfileDataForTwitter then copies the name, bio and image into the shared profile
 * and user, and asks the presenter for event access with the password from the launching intent.
 * Outcomes return through successRegistration, unSuccessRegistration or showAlertAccessDenied,
 * each posted to the UI thread; success opens the event splash or main screen. The manual path
 * passes the same password on to AppNewAttendeeProfileActivity.
 */
package com.selnovo.activities.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.callbacks.UserProfileCallback;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.managers.social.SocialManager;
import com.selnovo.models.SocialProfile;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.Profile;
import com.selnovo.presenters.impl.AppProfileSocialPresenter;
import com.selnovo.presenters.interfaces.IAppProfileSocialPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppProfileSocialView;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.Locale;

public class AppProfileSocialActivity extends AppBaseActivity implements IAppProfileSocialView {

    private View facebookBtn, linkedInBtn, twitterBtn;
    private LinearLayout mainBox;
    private IAppProfileSocialPresenter presenter;
    private HCTextView tvManualProfile;
    private ProgressBar progressBar;
    private LinearLayout llContent;

    private ImageView ivProfile;
    private HCTextView title;

    /**
     * Both are assigned only when the Twitter button is tapped, and onActivityResult later uses
     * them to finish the login and read the profile.
     */
    private SocialManager socialManager;
    private TwitterAuthClient twitterAuthClient;
    /**
     * The password comes from the launch intent and stays null when that extra is absent. It goes
     * both to the access request and to the manual-profile screen.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_social);
        finish();
        presenter = new AppProfileSocialPresenter(this, this);
        initViews();
        String country = Locale.getDefault().getCountry();
        if(AppSingleton.getInstance().getCurrentEvent() != null){
            setColorScheme(AppSingleton.getInstance().getCurrentEvent().getColourScheme());
        }
        initListeners();
        parseIntent();
    }

    private void parseIntent() {
        // getExtras returns null when the intent carries no extras, so that is checked before the
        // key is read.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("password") != null) {
            password = getIntent().getExtras().getString("password");
        }
    }

    private void initListeners() {
        twitterBtn.setOnClickListener(new TwitterClickListener());
        tvManualProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent manualProfileIntent = new Intent(AppProfileSocialActivity.this, AppNewAttendeeProfileActivity.class);
                // The manual screen receives the same password, and this screen finishes, so
                // pressing back there does not return here.
                manualProfileIntent.putExtra("password", password);
                startActivity(manualProfileIntent);
                finish();
            }
        });
    }

    private void initViews() {
        facebookBtn = findViewById(R.id.fb_btn);
        linkedInBtn = findViewById(R.id.ln_btn);
        twitterBtn = findViewById(R.id.tw_btn);
        mainBox = (LinearLayout) findViewById(R.id.main_box);
        tvManualProfile = (HCTextView) findViewById(R.id.tvManualProfile);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        title = (HCTextView) findViewById(R.id.title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setColorScheme(final String colorScheme) {
        // A null scheme keeps the layout's default colours, and onCreate calls this only when a
        // current event exists.
        if (colorScheme != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The colour is parsed once and reused for the title, the status bar, the
                    // profile icon tint and the spinner tint.
                    int color = CommonUtils.parseColor(colorScheme);
                    title.setTextColor(color);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        // The status bar colour only shows when the window draws system bar
                        // backgrounds and the status bar is not translucent, so both flags are set
                        // before setStatusBarColor.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                        ivProfile.setImageTintList(CommonUtils.getColorStateList(color));
                        progressBar.setIndeterminateTintList(CommonUtils.getColorStateList(color));

                    }
                }
            });
        }
    }

    @Override
    public void successRegistration() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // This undoes the spinner state set in TwitterClickListener before navigating, and
                // the activity finishes on either branch.
                progressBar.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                if (showSplashScreenForEvent()) {
                    startActivity(EventSplashActivity.newInstance(AppProfileSocialActivity.this));
                    finish();
                } else {
                    startActivity(EventMainActivity.newInstance(AppProfileSocialActivity.this));
                    finish();
                }
            }
        });
    }

    /**
     * Returns true if the splash screen should be displayed for this event,
     * otherwise false.
     */
    private boolean showSplashScreenForEvent() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        // Example: a missing current event or a splash value of "x" returns true, so the splash
        // screen opens; a null or empty value returns false and opens the main screen.
        if (event == null || (event.getAppSplashScreen() != null && !event.getAppSplashScreen().isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void unSuccessRegistration(String tag, final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                // A non-empty message is shown as a long toast. Otherwise an error dialog with the
                // generic text appears, and it cannot be dismissed by back or an outside touch.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();

                } else {
                    final ErrorDialog infoDialog = new ErrorDialog(AppProfileSocialActivity.this, null, getString(R.string.something_wrong));
                    infoDialog.setCancelable(false);
                    infoDialog.setCanceledOnTouchOutside(false);
                    infoDialog.show();
                }
            }
        });
    }

    @Override
    public Context getAppContext() {
        // The application context is returned here, and the failure toast uses it.
        return getApplicationContext();
    }


    public static Intent newInstance(Context context) {
        return new Intent(context, AppProfileSocialActivity.class);
    }

    private class TwitterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Content stays hidden behind the spinner until a success or failure callback makes it
            // visible again.
            progressBar.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
            socialManager = new SocialManager(AppProfileSocialActivity.this);
            try {
                twitterAuthClient = socialManager.loginTwitter(AppProfileSocialActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Twitter request code is handled, and any other code does nothing here beyond
        // the superclass call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Twitter login request code
            case 140: {
                // The result is forwarded before resultCode is checked, so the auth client sees
                // every result, including cancellations.
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {
                    // On success the Twitter user data goes to setProfileDataForTwitter, which
                    // fires the access request. On failure the content is shown again and a debug
                    // line is logged.
                    socialManager.getTwitterUserProfile(new UserProfileCallback() {
                        @Override
                        public void onSuccess(SocialProfile socialProfile) {
                            setProfileDataForTwitter(socialProfile.getTwitterUserData());
                        }

                        @Override
                        public void onFailure() {
                            progressBar.setVisibility(View.GONE);
                            llContent.setVisibility(View.VISIBLE);
                            Log.d("twitter_login", "tw login failed");

                        }
                    });
                }
                break;
            }
        }
    }

    private void setProfileData(SocialProfile socialProfile) {
        Profile profile = AppSingleton.getInstance().getProfile();
        profile.setDescription(socialProfile.getSummary());

        if (socialProfile.getFirstName() != null && socialProfile.getLastName() != null) {
            profile.setFullName(socialProfile.getFirstName() + " " + socialProfile.getLastName());
        } else if (socialProfile.getFirstName() != null && socialProfile.getLastName() == null) {
            profile.setFullName(socialProfile.getFirstName());
        } else if (socialProfile.getFirstName() == null && socialProfile.getLastName() != null) {
            profile.setFullName(socialProfile.getLastName());
        }
        if (socialProfile.getUserId() != null) {
            AppSingleton.getInstance().getUser().setPhoto(presenter.getFBUserPhoto(socialProfile.getUserId()));
        }
        // setting photo url
        profile.setSmallIcon(socialProfile.getPictureUrl());
        profile.setIcon(socialProfile.getPictureUrl());
        presenter.getAccess(AppSingleton.getInstance().getEventName(), password);
    }

    private void setProfileDataForTwitter(User user){
        Profile profile = AppSingleton.getInstance().getProfile();
        // The Twitter bio becomes the profile description. The full name is replaced only when the
        // Twitter name is non-null, so any earlier value is otherwise kept.
        profile.setDescription(user.description);
        if(user.name != null){
            profile.setFullName(user.name);
        }
        // One image URL is stored as the shared user's photo, which the bio screen reads, and as
        // both the small and normal profile icons.
        AppSingleton.getInstance().getUser().setPhoto(user.profileImageUrl);
        // setting photo url
        profile.setSmallIcon(user.profileImageUrl);
        profile.setIcon(user.profileImageUrl);
        // The access request comes last, after the shared profile and user are filled. It uses the
        // event name from AppSingleton and the intent password, which may be null.
        presenter.getAccess(AppSingleton.getInstance().getEventName(), password);
    }

    @Override
    public void showAlertAccessDenied(final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the activity is destroyed, so destruction is
                // checked before building the dialog, before showing it and again before
                // dismissing it.
                if (!isDestroyed()) {
                    final ErrorDialog dialog = new ErrorDialog(AppProfileSocialActivity.this, getString(R.string.error), message);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isDestroyed()) {
                                dialog.dismiss();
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


}
