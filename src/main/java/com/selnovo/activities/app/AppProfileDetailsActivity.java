/*
 * Runs the screen where the user creates or edits their profile, acting as the view for a
 * ProfileDetailsPresenter. onCreate reads the editable flag from the intent, builds the presenter
 * with it, binds views and listeners, then fills the fields from the profile held in AppSingleton.
 * On save, the trimmed field values are written into the shared UserDetails in AppSingleton, then
 * the presenter is asked either to save a new user or to update the existing one. The presenter
 * reports back through view methods such as successRegistration, unSuccessRegistration,
 * refreshUser and logOutUser, and most of these post their UI work through UIThread. Photo picking
 * first checks camera and storage permissions, then launches the presenter's image intent and
 * hands the result back to the presenter.
 */
package com.selnovo.activities.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.dialogs.EditProfileRemovePhotoDialog;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.dialogs.ProgressAddingEventDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.Profile;
import com.selnovo.models.temp.UserDetails;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.ProfileDetailsPresenter;
import com.selnovo.presenters.interfaces.IProfileDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.CircleImageView;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IProfileDetailsView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile Details screen where is possible to fill/update user profile details
 */
public class AppProfileDetailsActivity extends AppBaseActivity implements IProfileDetailsView {

    /**
     * Intent extra key for the mode flag. When it is absent, parseIntent leaves isEditable false,
     * so the screen runs in create mode.
     */
    private final static String IS_EDITABLE = "IS_EDITABLE";
    /**
     * Request code for the runtime permission request, matched in onRequestPermissionsResult.
     */
    private static final int MY_REQUEST_CODE = 1010;
    /**
     * Request code for the image picker started with startActivityForResult. onActivityResult
     * forwards every result to the presenter without checking this code itself.
     */
    public static final int REQUEST_CODE = 2001;
    private TextView removePhoto, divider, uploadPhoto;
    private HCTextView login_email_next, logout;
    private ImageView fullTextValidImg, checkValidImg;
    /**
     * True means editing an existing profile: updateUserProfile is called, the logout link shows
     * and success closes the screen. False means creating a user: saveData is called and success
     * opens the events screen.
     */
    private boolean isEditable = false;
    private EditText aboutMe, fullName, countryCode, emailAddress, company, phone, website;
    private CircleImageView logoUser;
    private ImageView logo, smallLogoUser;
    private View logoBg;
    private View logoUserBox;
    private View saveProfile;
    private RelativeLayout parentView;
    private IProfileDetailsPresenter presenter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);
        // The order matters. isEditable must be parsed before the presenter is built because the
        // presenter receives it. initViews must run before initListener, init and initData,
        // because those use the view fields.
        parseIntent();
        presenter = new ProfileDetailsPresenter(this, this, isEditable);
        initViews();
        initListener();
        init();
        initData();
        CommonUtils.setTypefaceFromTV(this, findViewById(android.R.id.content));
        CommonUtils.hideKeyboardClickingOutKeyboard(this, parentView, emailAddress, company, phone, countryCode, aboutMe, fullName, website);
    }

    /**
     * Shows the current user's photo and, in create mode, hides the remove-photo link and its
     * divider. The country adapter is built from the presenter's list.
     */
    private void init() {
        List<String> spinnerArray = presenter.getCountryList();
        setUserPhoto(AppSingleton.getInstance().getUser().getPhoto());
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This runs after setUserPhoto, which makes removePhoto visible whenever a photo exists,
        // so in create mode the link ends up hidden even if a photo is set.
        if (!isEditable) {
            removePhoto.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses any open progress dialog first so only one is showing. The message depends on the
     * mode: updating in edit mode, creating in create mode.
     */
    private void showProgress() {
        dismissProgress();
        if (isEditable) {
            HCDialogsHelper.showProgressDialog(this, getString(R.string.updating_user_profile));
        } else {
            HCDialogsHelper.showProgressDialog(this, getString(R.string.creating_new_user));
        }
    }

    /**
     * Shows a dialog tinted with colorStr that cannot be cancelled by back press or outside touch.
     * The dialog reference is not kept.
     */
    private void showAddingProgress(String colorStr) {
        ProgressAddingEventDialog dialog = new ProgressAddingEventDialog(this, colorStr);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Skips the dismissal once the activity is destroyed, because the dialog helper would
     * otherwise act on a dead window.
     */
    private void dismissProgress() {
        if (!isDestroyed())
            HCDialogsHelper.dismissProgressDialog();
    }

    /**
     * A non-blank uri shows the large circular image and hides the placeholder. A null or blank
     * uri restores the placeholder icon and hides the remove link and divider.
     */
    private void setUserPhoto(String uri) {
        if (uri != null && !uri.trim().isEmpty()) {
            logoBg.setVisibility(View.GONE);
            logoUserBox.setVisibility(View.VISIBLE);
            logoUser.setVisibility(View.VISIBLE);
            smallLogoUser.setVisibility(View.GONE);
            removePhoto.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            if (!uri.startsWith("file:///storage/emulated")) {
                HCApplication.getImageLoader().displayImage(uri, logoUser, HCApplication.getDisplayImageOptionsCircle());
            } else {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
                    logoUser.setImageBitmap(bitmap);
                }catch (IOException e){
                    e.printStackTrace();
                    // The recursive call with null takes the placeholder branch, so it ends after
                    // one level. The toast then tells the user the image failed to load.
                    setUserPhoto(null);
                    Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            logoUserBox.setVisibility(View.GONE);
            logoBg.setVisibility(View.VISIBLE);
            logoUser.setVisibility(View.GONE);
            logo.setImageResource(R.drawable.ic_person_outline_white_24px);
            removePhoto.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }


    /**
     * Here path only decides whether a photo exists. The image actually shown is smallPath, loaded
     * into smallLogoUser, while the large circular view stays hidden. A blank path shows the
     * placeholder even if smallPath is set.
     */
    private void setUserPhoto(String path, String smallPath) {
        if (path != null && !path.trim().isEmpty()) {
            logoBg.setVisibility(View.GONE);
            logoUserBox.setVisibility(View.VISIBLE);
            logoUser.setVisibility(View.GONE);
            smallLogoUser.setVisibility(View.VISIBLE);
            removePhoto.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            HCApplication.getImageLoader().displayImage(smallPath, smallLogoUser, HCApplication.getDisplayImageOptionsCircle());
        } else {
            logoUserBox.setVisibility(View.GONE);
            logoBg.setVisibility(View.VISIBLE);
            logoUser.setVisibility(View.GONE);
            logo.setImageResource(R.drawable.ic_person_outline_white_24px);
            removePhoto.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * The photo box, the placeholder and the upload link all start the same permission-checked
     * photo picker. login_email_next is the button that triggers save.
     */
    private void initListener() {
        logoUserBox.setOnClickListener(new LogoClickListener());
        logoBg.setOnClickListener(new LogoClickListener());
        website.setOnEditorActionListener(new WebsiteListener());
        login_email_next.setOnClickListener(new SaveProfileClickListener());
        fullName.addTextChangedListener(new FullNameChangeListener());
        emailAddress.addTextChangedListener(new EmailChangeListener());
        removePhoto.setOnClickListener(new RemovePhotoClickListener());
        uploadPhoto.setOnClickListener(new LogoClickListener());
        logout.setOnClickListener(new LogoutClickListener());
    }

    private void initViews() {
        removePhoto = (TextView) findViewById(R.id.remove_photo_txt);
        divider = (TextView) findViewById(R.id.divider);
        uploadPhoto = (TextView) findViewById(R.id.upload_photo_txt);
        fullTextValidImg = (ImageView) findViewById(R.id.valid_full_name_img);
        checkValidImg = (ImageView) findViewById(R.id.valid_email_img);
        aboutMe = (EditText) findViewById(R.id.about_me);
        fullName = (EditText) findViewById(R.id.full_name);
        countryCode = (EditText) findViewById(R.id.selected_country);
        saveProfile = findViewById(R.id.next_btn);
        logoBg = findViewById(R.id.logo_bg);
        logoUser = (CircleImageView) findViewById(R.id.logo_user);
        logo = (ImageView) findViewById(R.id.logo);
        emailAddress = (EditText) findViewById(R.id.email_addr);
        company = (EditText) findViewById(R.id.company);
        phone = (EditText) findViewById(R.id.phone_input);
        website = (EditText) findViewById(R.id.website);
        parentView = (RelativeLayout) findViewById(R.id.parent_view);
        logoUserBox = findViewById(R.id.logo_user_box);
        smallLogoUser = (ImageView) findViewById(R.id.small_logo_user);
        logout = (HCTextView) findViewById(R.id.logout);
        login_email_next = (HCTextView) findViewById(R.id.login_email_next);
    }

    /**
     * Copies the profile's icon URLs into the shared user's image holder, then fills only the
     * fields whose profile value is non-null. Fields with null values keep their layout defaults.
     */
    private void initData() {
        final Profile profile = AppSingleton.getInstance().getProfile();
        if (profile != null) {

            UserDetails userDetails = AppSingleton.getInstance().getUser();

            userDetails.getProfileImages().setImage(profile.getIcon());
            userDetails.getProfileImages().setSmallImage(profile.getSmallIcon());

            if (profile.getEmail() != null) {
                emailAddress.setText(profile.getEmail());
            }

            if (profile.getWebsite() != null) {
                website.setText(profile.getWebsite());
            }
            if (profile.getCompany() != null) {
                company.setText(profile.getCompany());
            }
            if (profile.getFullName() != null) {
                fullName.setText(profile.getFullName());
            }
            if (profile.getDescription() != null) {
                aboutMe.setText(Html.fromHtml(profile.getDescription()));
            }

            // The stored phone is split into a country code and a local number. A "+" is prefixed
            // first unless one appears anywhere in the string. For example, "4915112345678"
            // becomes "+4915112345678" before it is split.
            if (profile.getPhone() != null && !profile.getPhone().isEmpty()) {
                String phone = profile.getPhone();

                if (!phone.contains("+")) {
                    phone = "+" + phone;
                }

                String countryCode = CommonUtils.getCountryCode(phone);
                // The code returned by CommonUtils gets its own "+" if it lacks one. When the code
                // or the number comes back null or empty, that field is left untouched.
                if (countryCode != null && !countryCode.isEmpty()) {
                    if (!countryCode.contains("+")) {
                        countryCode = "+" + countryCode;
                    }
                    this.countryCode.setText(countryCode);
                }

                String phoneNumber = CommonUtils.getPhoneNumberWithoutCountryCode(phone);
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    this.phone.setText(phoneNumber);
                }
            }

            // Chooses a photo layout from which icons exist. With both icons, the two-argument
            // form shows the small one. With only the icon, or only the small icon, that single
            // URL goes to the large circular view. With neither, the photo set by init stays.
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (profile.getIcon() != null && profile.getSmallIcon() != null) {
                        setUserPhoto(profile.getIcon(), profile.getSmallIcon());
                    } else if (profile.getIcon() != null) {
                        setUserPhoto(profile.getIcon());
                    } else if (profile.getSmallIcon() != null) {
                        setUserPhoto(profile.getSmallIcon());
                    }
                }
            });
        }
        // Logout is offered only in edit mode.
        if (!isEditable)
            logout.setVisibility(View.GONE);
    }

    /**
     * Without the extra, the screen opens in create mode.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, AppProfileDetailsActivity.class);
    }

    public static Intent newInstance(Context context, boolean isEditable) {
        Intent intent = new Intent(context, AppProfileDetailsActivity.class);
        intent.putExtra(IS_EDITABLE, isEditable);
        return intent;
    }

    @Override
    public void changeUserLogo(final Uri uri) {
        if (uri != null)
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setUserPhoto(uri.toString());
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        presenter.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * getBoolean returns false when the key is missing, and a null bundle also leaves create mode
     * in place.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEditable = bundle.getBoolean(IS_EDITABLE);
        }
    }

    /**
     * Writes each trimmed field into the UserDetails held by AppSingleton and stores it back. The
     * phone is built by joining the country code and the number. For example, "49" and
     * "15112345678" give "+4915112345678", and two empty fields give "+". The Firebase push token
     * is attached as well.
     */
    private void assembleData() {
        UserDetails user = AppSingleton.getInstance().getUser();
        user.setEmail(emailAddress.getText().toString().trim());
        user.setWebsite(website.getText().toString().trim());
        user.setCompany(company.getText().toString().trim());
        user.setFullName(fullName.getText().toString().trim());
        String cCode = countryCode.getText().toString().trim();
        if (!cCode.contains("+")) {
            cCode = "+" + cCode;
        }
        user.setPhone(cCode + phone.getText().toString().trim());
        user.setAboutMe(aboutMe.getText().toString().trim());
        user.setPushToken(FirebaseInstanceId.getInstance().getToken());
        AppSingleton.getInstance().setUser(user);
    }

    /**
     * The presenter's save calls take no arguments. The entered values are therefore placed into
     * AppSingleton's user first, then the call is chosen by mode.
     */
    private void completeData() {
        assembleData();
        if (!isEditable) {
            presenter.saveData();
        } else {
            presenter.updateUserProfile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.getConf();
        presenter.subscribe(AppSingleton.getInstance().getProfile());
    }

    @Override
    public void setColorScheme(final String colorStr) {
        if (colorStr != null && !colorStr.isEmpty())
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    int color = CommonUtils.parseColor(colorStr);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        logo.setImageTintList(CommonUtils.getColorStateList(colorStr));
                    }
                    divider.setTextColor(color);
                    removePhoto.setTextColor(color);
                    uploadPhoto.setTextColor(color);
                    logout.setTextColor(color);
                    login_email_next.setBackgroundColor(color);
                    logo.setColorFilter(color);
                }
            });
    }

    @Override
    public Context getAppContext() {
        return AppProfileDetailsActivity.this;
    }

    @Override
    public void successRegistration() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // tracking mixpanel
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(AppProfileDetailsActivity.this,
                        getString(R.string.mixpanel_project_token));
                mixpanel.track(getString(R.string.attendee_created));

                // tracking firebase
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppProfileDetailsActivity.this);
                Bundle params = new Bundle();
                params.putString("APP_ID", "YOUR_APP_ID");
                mFirebaseAnalytics.logEvent(getString(R.string.attendee_created), params);

                dismissProgress();
                AuthPreferences mAuthPreferences = new AuthPreferences(getApplicationContext());
                if (mAuthPreferences.getUserName() != null
                        && mAuthPreferences.getUserEmail() != null
                        && mAuthPreferences.getUserCompany() != null
                        && mAuthPreferences.getUserSmallIcon() != null) {

                    String ced = AppSingleton.getInstance().getLoyaltyEndDate();
                    boolean isLoyalty = AppSingleton.getInstance().isLoyalty();
                    CommonUtils.performAction(ced, isLoyalty, "create_profile", false, "");
                }

                if (!isEditable) {
                    startMultiEventMode();
                } else {
                    Toast.makeText(getAppContext(), getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
                    // Handler() binds to the looper of the thread running this runnable. The
                    // screen closes 500 ms after the toast appears.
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
    public void startMultiEventMode() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Intent intent = new Intent(getApplicationContext(), AppMainEventsActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    public void startWithAuth() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startActivity(AppLoginEmailActivity.newInstance(getAppContext()));
                finish();
            }
        });
    }

    @Override
    public void logOutUser() {
        AppSingleton.getInstance().setProfile(null);
        AppSingleton.getInstance().setSession(null);
        AppSingleton.getInstance().setUser(null);
        AppSingleton.getInstance().setEventName(null);
        AppSingleton.getInstance().setCurrentEvent(null);
        FirebaseAuth.getInstance().signOut();
        // CLEAR ALL SHARED PREFERENCES
        AuthPreferences authPreferences = new AuthPreferences(this);
        authPreferences.clearPreferences();
        // Closes the loading dialog opened by LogoutClickListener.
        HCDialogsHelper.dismissProgressDialog();
        // finishAffinity closes this activity and the ones below it in the task, so after logout
        // the login screen is started on its own.
        finishAffinity();
        startActivity(AppLoginEmailActivity.newInstance(this));
    }

    @Override
    public void showAlertAccessDenied(final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ErrorDialog dialog = new ErrorDialog(AppProfileDetailsActivity.this, getString(R.string.error), message);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void refreshUser() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final Profile profile = AppSingleton.getInstance().getProfile();
                if (profile != null) {

                    UserDetails userDetails = AppSingleton.getInstance().getUser();

                    userDetails.getProfileImages().setImage(profile.getIcon());
                    userDetails.getProfileImages().setSmallImage(profile.getSmallIcon());

                    if (profile.getEmail() != null) {
                        emailAddress.setText(profile.getEmail());
                        Log.e("Profile", "onItemResult: USER UPDATED EMAIL : "+profile.getEmail());
                    }

                    if (profile.getWebsite() != null) {
                        website.setText(profile.getWebsite());
                        Log.e("Profile", "onItemResult: USER UPDATED EMAIL : "+profile.getWebsite());
                    }

                    if (profile.getFullName() != null) {
                        fullName.setText(profile.getFullName());
                        Log.e("Profile", "onItemResult: USER UPDATED EMAIL : "+profile.getFullName());
                    }
                    if (profile.getDescription() != null) {
                        aboutMe.setText(Html.fromHtml(profile.getDescription()));
                        Log.e("Profile", "onItemResult: USER UPDATED EMAIL : "+profile.getDescription());
                    }

                    if (profile.getPhone() != null && !profile.getPhone().isEmpty()) {
                        String phone = profile.getPhone();

                        if (!phone.contains("+")) {
                            phone = "+" + phone;
                        }

                        String countryCode = CommonUtils.getCountryCode(phone);
                        if (countryCode != null && !countryCode.isEmpty()) {
                            if (!countryCode.contains("+")) {
                                countryCode = "+" + countryCode;
                            }
                            AppProfileDetailsActivity.this.countryCode.setText(countryCode);
                        }

                        String phoneNumber = CommonUtils.getPhoneNumberWithoutCountryCode(phone);
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            AppProfileDetailsActivity.this.phone.setText(phoneNumber);
                        }
                        Log.e("Profile", "onItemResult: USER UPDATED EMAIL : "+profile.getPhone());
                    }

                    if (profile.getCompany() != null) {
                        company.setText(profile.getCompany());
                        Log.e("Profile", "onItemResult: USER UPDATED EMAIL : "+profile.getCompany());
                    }


                    // The photo choice is posted once more, using the same icon rules as initData.
                    UIThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (profile.getIcon() != null && profile.getSmallIcon() != null) {
                                setUserPhoto(profile.getIcon(), profile.getSmallIcon());
                            } else if (profile.getIcon() != null) {
                                setUserPhoto(profile.getIcon());
                            } else if (profile.getSmallIcon() != null) {
                                setUserPhoto(profile.getSmallIcon());
                            }
                        }
                    });
                }
                if (!isEditable)
                    logout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true when there is no current event, or when the current event has a non-empty
     * splash screen value.
     */
    private boolean showSplashScreenForEvent() {
        Event e = AppSingleton.getInstance().getCurrentEvent();
        if (e == null) {
            // Applicable, show the screen
            return true;
        } else {
            return !(e.getAppSplashScreen() == null || e.getAppSplashScreen().isEmpty());
        }
    }

    @Override
    public void unSuccessRegistration(String title, final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    ErrorDialog dialog = new ErrorDialog(AppProfileDetailsActivity.this, null, getString(R.string.something_wrong));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        presenter.release();
        super.onPause();
    }

    private void hideKeyboard() {
        View[] views = new View[]{
                emailAddress, company, phone, countryCode, aboutMe, fullName, website
        };
        for (View v : views) {
            CommonUtils.hideKeyboard(this, v);
        }
    }

    /**
     * Pressing Done on the website field runs the same validation and save as the save button.
     * Returning false keeps the keyboard's default Done handling.
     */
    private class WebsiteListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                new SaveProfileClickListener().onClick(v);
            }
            return false;
        }
    }

    /**
     * Asks for confirmation only while the presenter reports the photo as not removed. Once it is
     * removed, further taps do nothing.
     */
    private class RemovePhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!presenter.isPhotoRemoved()) {
                EditProfileRemovePhotoDialog dialog = new EditProfileRemovePhotoDialog(AppProfileDetailsActivity.this);
                dialog.setCallback(new DialogCallback());
                dialog.show();
            }
        }
    }

    /**
     * Callback for the remove-photo confirmation. Only acceptance has an effect: the presenter
     * removes the photo and the view falls back to the placeholder.
     */
    private class DialogCallback implements OnDialogActionCallback {

        @Override
        public void onNextAction(String message) {

        }

        @Override
        public void onAccept() {
            presenter.removePhoto();
            setUserPhoto(null);
        }
    }

    private class LogoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            checkPermission();
        }
    }

    /**
     * Validates in order: empty name, empty email, then invalid email format. The first failure
     * shows a non-cancellable error dialog and stops. Only when all pass are the values stored and
     * the save sent, followed by the progress dialog.
     */
    private class SaveProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (fullName.getText().toString().trim().isEmpty()) {
                ErrorDialog dialog = new ErrorDialog(AppProfileDetailsActivity.this, null, getString(R.string.please_input_full_name));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (emailAddress.getText().toString().trim().isEmpty()) {
                ErrorDialog dialog = new ErrorDialog(AppProfileDetailsActivity.this, null, getString(R.string.please_input_email_address));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (!CommonUtils.isCheckValidEmail(emailAddress.getText().toString().trim())) {
                ErrorDialog dialog = new ErrorDialog(AppProfileDetailsActivity.this, null, getString(R.string.please_input_valid_email_address));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                completeData();
                showProgress();
            }
        }
    }

    /**
     * Shows a red disabled indicator for a blank name and a green enabled one otherwise. Below
     * Lollipop the tint cannot be set, so the indicator is hidden in both cases.
     */
    private class FullNameChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().isEmpty()) {
                fullTextValidImg.setEnabled(false);
                fullTextValidImg.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fullTextValidImg.setImageTintList(CommonUtils.getColorStateList("#d0021b"));
                } else {
                    fullTextValidImg.setVisibility(View.GONE);
                }
            } else {
                fullTextValidImg.setVisibility(View.VISIBLE);
                fullTextValidImg.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fullTextValidImg.setImageTintList(CommonUtils.getColorStateList("#7ed321"));
                } else {
                    fullTextValidImg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Has three states: blank is red, invalid format is red, valid is green. The enabled flag
     * matches green. Below Lollipop the indicator is hidden whenever a tint would be needed.
     */
    private class EmailChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String emailStr = editable.toString().trim();
            if (emailStr.isEmpty()) {
                checkValidImg.setEnabled(false);
                checkValidImg.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkValidImg.setImageTintList(CommonUtils.getColorStateList("#d0021b"));
                } else {
                    checkValidImg.setVisibility(View.GONE);
                }
            } else {
                boolean valid = CommonUtils.isCheckValidEmail(emailStr);
                checkValidImg.setVisibility(View.VISIBLE);
                if (valid) {
                    checkValidImg.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

    /**
     * On the next action, shows the adding progress tinted with the current event's colour, then
     * asks the presenter for access to the stored event name using the text entered in the dialog.
     * A current event must be set, or reading its colour scheme fails.
     */
    private class PasswordCallbackDialog implements OnDialogActionCallback {

        @Override
        public void onNextAction(String message) {
            showAddingProgress(AppSingleton.getInstance().getCurrentEvent().getColourScheme());
            String eventName = AppSingleton.getInstance().getEventName();
            presenter.getAccess(eventName, message);
        }

        @Override
        public void onAccept() {

        }
    }

    /**
     * On Marshmallow and later, if both camera and storage are granted, the picker opens at once.
     * Otherwise only the missing permissions are requested and the flow resumes in
     * onRequestPermissionsResult. Earlier versions grant permissions at install, so the picker
     * opens directly.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                presenter.setCameraPermission(true);
                startActivityForResult(presenter.openImageIntent(), REQUEST_CODE);
            } else if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                List<String> permissionList = new ArrayList<>();
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(Manifest.permission.CAMERA);
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Copies the missing permissions into an array. For example, with only the camera
                // missing the array holds one entry.
                String[] stockArr = new String[permissionList.size()];
                int i = 0;
                for (String str : permissionList) {
                    stockArr[i++] = str;
                }
                requestPermissions(stockArr, MY_REQUEST_CODE);
            }
        } else {
            presenter.setCameraPermission(true);
            startActivityForResult(presenter.openImageIntent(), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single denial, or an empty (interrupted) result, shows the alert instead of opening
        // the picker. Results with other request codes are ignored.
        if (requestCode == MY_REQUEST_CODE) {
            boolean permissionDenied = grantResults.length == 0;
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                        break;
                    }
                }
            }
            // When everything is granted, the same steps run as in checkPermission's granted
            // branch: flag the permission, then open the picker.
            if (!permissionDenied) {
                presenter.setCameraPermission(true);
                startActivityForResult(presenter.openImageIntent(), REQUEST_CODE);
            } else {
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        final ErrorDialog dialog = new ErrorDialog(AppProfileDetailsActivity.this, getString(R.string.alret), getString(R.string.camera_permission_denied));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Shows a loading dialog, then asks the presenter to log out. That dialog is dismissed in
     * logOutUser.
     */
    private class LogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            HCDialogsHelper.showProgressDialog(AppProfileDetailsActivity.this, getString(R.string.loading));
            presenter.logOut();
        }
    }
}
