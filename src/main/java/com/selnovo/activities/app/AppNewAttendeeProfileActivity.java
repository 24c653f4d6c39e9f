/*
 * Collects a new attendee's full name, organisation and optional photo, then asks the presenter
 * for event access and opens the event screen. onCreate builds the presenter, binds views, applies
 * the current event's colour, attaches the field watchers and reads the password extra; that order
 * matters because later steps touch the views and the fields set earlier. Saving validates the
 * form, copies the trimmed text and push token into the shared user in AppSingleton, hides the
 * form behind a progress bar and calls getAccess. The presenter answers through the
 * IProfileDetailsView callbacks, which restore the form and then either move on to the splash or
 * main event screen or show an error. Photo picking first checks camera and storage permissions,
 * and the picker's result is handed back to the presenter.
 */
package com.selnovo.activities.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.dialogs.ErrorDialog;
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
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IProfileDetailsView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppNewAttendeeProfileActivity extends AppBaseActivity implements IProfileDetailsView {

    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int MY_REQUEST_CODE = 1010;

    /**
     * Request code for the image picker started with the presenter's intent; its result comes back
     * through onActivityResult.
     */
    public static final int REQUEST_CODE = 2001;

    private AppCompatEditText fullName;
    private AppCompatEditText organisation;
    private CircleImageView logo;
    private TextView finish;
    private ImageView fullTextValidImg;
    private ImageView organisationValidImg;
    private IProfileDetailsPresenter presenter;
    private ScrollView mainView;
    private ImageView ivCam;
    /**
     * Stays null unless the starting intent carries a "password" extra, and is passed to getAccess
     * either way.
     */
    private String password;
    private ProgressBar progressBar;
    private LinearLayout llContent;

    private static final String COLOR_SCHEME = "COLOR_SCHEME";
    private static final String IS_EDITABLE = "IS_EDITABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_attendee_profile);
        // Created before anything else because the views, listeners and permission flow all call
        // into it.
        presenter = new ProfileDetailsPresenter(this, this, false);

        // Views must be bound before setColorScheme and initListener, which use these fields.
        initViews();

        // Without a current event the layout keeps its default colours.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            setColorScheme(AppSingleton.getInstance().getCurrentEvent().getColourScheme());
        }
        initListener();
        initData();
        parseIntent();
        CommonUtils.setTypefaceFromTV(this, findViewById(android.R.id.content));
        // Tapping outside the two text fields dismisses the keyboard.
        CommonUtils.hideKeyboardClickingOutKeyboard(this,fullName,organisation);
    }

    private void parseIntent(){
        // Leaves password unchanged when there are no extras or the key is absent; an intent from
        // newInstance carries none.
        if(getIntent().getExtras()!=null){
          if(getIntent().getExtras().getString("password")!=null){
              password = getIntent().getExtras().getString("password");
          }
        }
    }

    private void initListener() {
        fullName.addTextChangedListener(new FullNameChangeListener());
        organisation.addTextChangedListener(new OrganisationListener());
        finish.setOnClickListener(new SaveProfileClickListener());
        logo.setOnClickListener(new LogoClickListener());
    }

    private void initViews() {
        fullName = (AppCompatEditText) findViewById(R.id.etFullName);
        organisation = (AppCompatEditText) findViewById(R.id.etOrganisation);
        logo = (CircleImageView) findViewById(R.id.ivLogo);
        finish = (TextView) findViewById(R.id.btnFinish);
        mainView = (ScrollView) findViewById(R.id.main_box);
        fullTextValidImg = (ImageView) findViewById(R.id.valid_full_name_img);
        organisationValidImg = (ImageView) findViewById(R.id.valid_organisation_img);
        ivCam = (ImageView) findViewById(R.id.ivCam);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        llContent = (LinearLayout) findViewById(R.id.llContent);
    }

    /**
     * Seeds the shared user's image URLs from the stored profile and prefills both fields. Setting
     * the text fires the watchers, so the validity icons reflect the loaded values straight away.
     */
    private void initData() {
        final Profile profile = AppSingleton.getInstance().getProfile();
        if (profile != null) {
            final UserDetails user = AppSingleton.getInstance().getUser();
            user.getProfileImages().setImage(profile.getIcon());
            user.getProfileImages().setSmallImage(profile.getSmallIcon());
            if (profile.getFullName()!=null) {
                fullName.setText(profile.getFullName());
            }
            if (profile.getCompany()!=null) {
                organisation.setText(profile.getCompany());
            }

            // The photo is loaded in a runnable posted through UIThread instead of inline.
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The full icon wins whenever it is set, and the small icon is used only as a
                    // fallback. With icon null and small icon set, the third branch shows the
                    // small icon.
                    if (profile.getIcon()!=null && profile.getSmallIcon()!=null) {
                        setUserPhoto(profile.getIcon());
                    }else if(profile.getIcon()!=null){
                        setUserPhoto(profile.getIcon());
                    }else if(profile.getSmallIcon()!=null){
                        setUserPhoto(profile.getSmallIcon());
                    }
                }
            });
        }
    }

    /**
     * Null or blank URLs are ignored, which leaves the current image and camera overlay as they
     * are. Any other URL hides the camera overlay before loading starts.
     */
    private void setUserPhoto(String url) {
        if (url != null && !url.trim().isEmpty()) {
            ivCam.setVisibility(View.GONE);
            // Only URLs with this exact prefix are read through the content resolver. Other
            // schemes, including http and content URIs, go to the shared image loader with the
            // circular display options.
            if (!url.startsWith("file:///storage/emulated")) {
                HCApplication.getImageLoader().displayImage(url, logo, HCApplication.getDisplayImageOptionsCircle());
            } else {
                // Local files are decoded directly instead of going through the image loader
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(url));
                    if (bitmap == null) {
                        // A null bitmap is turned into an IOException so it takes the same
                        // recovery path as a failed read.
                        throw new IOException("Image could not be decoded");
                    }
                    logo.setImageBitmap(bitmap);
                } catch (IOException e) {
                    // On a read failure the previous image stays in place, the camera overlay is
                    // shown again when there is no image, and the user is told.
                    e.printStackTrace();
                    // The camera overlay reappears only when the logo has no drawable at all, so a
                    // photo shown earlier keeps covering it.
                    if (logo.getDrawable() == null) {
                        ivCam.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The returned intent has no extras, so password stays null unless the caller adds a
     * "password" extra.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, AppNewAttendeeProfileActivity.class);
    }

    @Override
    public void changeUserLogo(final Uri uri) {
        // A null URI leaves the current photo in place; otherwise the photo is updated in a
        // runnable posted through UIThread.
        if (uri != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setUserPhoto(uri.toString());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the picker's REQUEST_CODE result, is forwarded to the presenter,
        // which decides what to do with it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the trimmed form values and the current push token into the shared user object and
     * stores it back in AppSingleton. The save handler has already checked that both fields are
     * non-blank.
     */
    private void assembleData() {
        UserDetails user = AppSingleton.getInstance().getUser();

        user.setCompany(organisation.getText().toString().trim());
        user.setFullName(fullName.getText().toString().trim());
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        user.setPushToken(pushToken);

        AppSingleton.getInstance().setUser(user);
    }

    private void completeData() {
        // Runs before getAccess, so the singleton already holds the entered name and organisation
        // when the request starts.
        assembleData();
        // The form stays hidden until startMultiEventMode or a failure callback shows it again.
        llContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Uses the event name kept in AppSingleton together with the password from the starting
        // intent, which may be null.
        presenter.getAccess(AppSingleton.getInstance().getEventName(),password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setColorScheme(final String colorScheme) {
        // Null or empty schemes are ignored, so the default theme stays.
        if (colorScheme != null && !colorScheme.isEmpty()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The parsed colour is applied to both text fields, the camera icon and the
                    // finish button.
                    int color = CommonUtils.parseColor(colorScheme);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        // The status bar colour only takes effect when the window draws system bar
                        // backgrounds and translucent status is off, so both flags are set before
                        // the colour.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                        // Tinting the indeterminate spinner needs API 21, so on older devices it
                        // keeps its default colour.
                        progressBar.setIndeterminateTintList(CommonUtils.getColorStateList(color));
                    }

                    organisation.setTextColor(color);
                    fullName.setTextColor(color);
                    ivCam.setColorFilter(color);
                    finish.setTextColor(color);
                }
            });
        }
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public void successRegistration() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AuthPreferences preferences = new AuthPreferences(getApplicationContext());
                // The "create_profile" action runs only when the stored name, email, company and
                // small icon are all non-null. Navigation to the event screen happens either way.
                if (preferences.getUserName()!= null && preferences.getUserEmail()!=null && preferences.getUserCompany()!=null && preferences.getUserSmallIcon()!=null) {
                    CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),AppSingleton.getInstance().isLoyalty(), "create_profile", false,"");
                }
                startMultiEventMode();
            }
        });
    }

    @Override
    public void startMultiEventMode() {
        // Restores the form and progress bar, opens either the splash or the main event screen,
        // and finishes this activity so Back does not return to the form.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                llContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (showSplashScreenForEvent()) {
                    startActivity(EventSplashActivity.newInstance(AppNewAttendeeProfileActivity.this));
                    finish();
                } else {
                    startActivity(EventMainActivity.newInstance(AppNewAttendeeProfileActivity.this));
                    finish();
                }
            }
        });
    }

    @Override
    public void startWithAuth() {

    }

    @Override
    public void logOutUser() {
    }

    /**
     * Returns true when there is no current event, so the splash screen is used as the default.
     * With an event, the splash is shown only when its splash value is non-empty; for example, a
     * null or "" value opens EventMainActivity.
     */
    private boolean showSplashScreenForEvent() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        if (event == null) {
            return true;
        } else {
            return event.getAppSplashScreen() != null && !event.getAppSplashScreen().isEmpty();
        }
    }

    @Override
    public void unSuccessRegistration(String errorCode, final String message) {
        // The form is shown again first so the user can correct it. A non-empty server message
        // goes to a toast, and anything else gets a generic dialog that cannot be dismissed by
        // tapping outside or pressing back.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                llContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    ErrorDialog dialog = new ErrorDialog(AppNewAttendeeProfileActivity.this,null,getString(R.string.something_wrong));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                }
            }
        });
    }

    /**
     * Hide the keyboard for all input fields on pause
     */
    @Override
    protected void onPause() {
        // The keyboard is hidden before super.onPause so the fields are still attached when the
        // call is made.
        hideKeyboard();
        super.onPause();
    }

    private void hideKeyboard() {

        View[] views = {fullName, organisation};
        for (View view : views) {
            CommonUtils.hideKeyboard(this, view);
        }
    }

    private class DialogCallback implements OnDialogActionCallback {

        @Override
        public void onNextAction(String secondTitle) {

        }

        @Override
        public void onAccept() {
            presenter.removePhoto();
            setUserPhoto(null);
        }
    }

    private class SaveProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in order and only the first failure is shown. For example, "Ann" fails
            // the space check, while "Ann Lee" with a blank organisation fails the third. Text is
            // trimmed first, so " Ann " still counts as having no space.
            if (fullName.getText().toString().trim().isEmpty()) {
                ErrorDialog dialog = new ErrorDialog(AppNewAttendeeProfileActivity.this, null,getString(R.string.please_input_full_name));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            } else if (!fullName.getText().toString().trim().contains(" ")) {
                ErrorDialog dialog = new ErrorDialog(AppNewAttendeeProfileActivity.this, null,getString(R.string.enter_fullname));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            } else if (organisation.getText().toString().trim().isEmpty()) {
                ErrorDialog dialog = new ErrorDialog(AppNewAttendeeProfileActivity.this, null,getString(R.string.input_organisation));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            } else {
                // Reached only when the name is non-blank and contains a space, and the
                // organisation is non-blank.
                completeData();
            }
        }
    }

    private class LogoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicking the logo always goes through the permission check, which opens the picker
            // itself once access is granted.
            checkPermission();
        }
    }

    private class FullNameChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Mirrors the save rule for the name. A truly empty field hides the icon; trimmed text
         * containing a space gets a green tint; anything else gets a red tint. For example, "   "
         * has length 3 but trims to empty, so it falls through to the red branch.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            if (s.length() == 0) {
                fullTextValidImg.setVisibility(View.GONE);
            } else if (!text.isEmpty() && text.contains(" ")) {
                fullTextValidImg.setVisibility(View.VISIBLE);
                fullTextValidImg.setEnabled(true);
                    // Below Lollipop the tint cannot be applied, so the icon is hidden whatever
                    // the state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fullTextValidImg.setImageTintList(CommonUtils.getColorStateList("#7ed321"));
                    } else {
                        fullTextValidImg.setVisibility(View.GONE);
                    }

            } else {
                fullTextValidImg.setEnabled(false);
                fullTextValidImg.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fullTextValidImg.setImageTintList(CommonUtils.getColorStateList("#d0021b"));
                    } else {
                        fullTextValidImg.setVisibility(View.GONE);
                    }
            }
        }
    }

    private class OrganisationListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            // Empty text hides the icon, whitespace-only text such as "  " shows it red, and any
            // other text, for example "Acme", shows it green. Before Lollipop the icon is hidden
            // in every case.
            if (s.length() == 0) {
                organisationValidImg.setVisibility(View.GONE);
            } else if (text.isEmpty()) {
                organisationValidImg.setEnabled(false);
                organisationValidImg.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        organisationValidImg.setImageTintList(CommonUtils.getColorStateList("#d0021b"));
                    } else {
                        organisationValidImg.setVisibility(View.GONE);
                    }
            } else {
                organisationValidImg.setVisibility(View.VISIBLE);
                organisationValidImg.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        organisationValidImg.setImageTintList(CommonUtils.getColorStateList("#7ed321"));
                    } else {
                        organisationValidImg.setVisibility(View.GONE);
                    }
            }
        }
    }

    private void checkPermission() {
        // Below Android M, permissions are granted at install time, so the else branch opens the
        // picker straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){

                // Only the missing permissions are requested. For example, if storage is already
                // granted, requestFor holds just CAMERA.
                List<String> list = new ArrayList<String>();
                if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.CAMERA);
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                String[] requestFor = new String[list.size()];
                int i=0;
                for (String is : list) {
                    requestFor[i] = is;
                    i++;
                }
                requestPermissions(requestFor, MY_REQUEST_CODE);
            }
            else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
                // The presenter is told that camera access is available before it builds the
                // picker intent.
                presenter.setCameraPermission(true);
                startActivityForResult(presenter.openImageIntent(),REQUEST_CODE);
            }
        }
        else {
            presenter.setCameraPermission(true);
            startActivityForResult(presenter.openImageIntent(),REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean error = false;
        // Any other request code falls through and nothing happens.
        switch (requestCode) {
            case MY_REQUEST_CODE: {
                // An empty grantResults means the request was interrupted, so it counts as a
                // denial.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // One denial is enough to show the alert and skip the picker.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            error = true;
                            break;
                        }
                    }
                } else {
                    error = true;
                }
                // Every listed permission was granted, so the picker opens the same way as in
                // checkPermission.
                if (!error) {
                    presenter.setCameraPermission(true);
                    startActivityForResult(presenter.openImageIntent(),REQUEST_CODE);
                } else {
                    UIThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // A denial shows only this alert; the picker stays closed until the
                            // logo is tapped again and permissions are requested anew.
                            final ErrorDialog dialog = new ErrorDialog(AppNewAttendeeProfileActivity.this,getString(R.string.alret),getString(R.string.camera_permission_denied));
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
                break;
            }
        }
    }

    @Override
    public void showAlertAccessDenied(final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The form is shown again before the alert so the user is not left looking at the
                // spinner.
                llContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The activity may be destroyed by the time this runnable runs, and showing or
                // dismissing a dialog on a destroyed activity fails, so each step checks
                // isDestroyed.
                if (isDestroyed()==false) {
                    final ErrorDialog dialog = new ErrorDialog(AppNewAttendeeProfileActivity.this, getString(R.string.error), message);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isDestroyed() == false) {
                                dialog.dismiss();
                            }
                        }
                    });
                    if (isDestroyed() == false) {
                        dialog.show();
                    }
                }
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
                    UserDetails user = AppSingleton.getInstance().getUser();
                    user.getProfileImages().setImage(profile.getIcon());
                    user.getProfileImages().setSmallImage(profile.getSmallIcon());
                    if (profile.getFullName() != null) {
                        fullName.setText(profile.getFullName());
                    }
                    if (profile.getCompany() != null) {
                        organisation.setText(profile.getCompany());
                    }

                    // Prefers the full icon over the small one. When neither is set, the current
                    // photo and camera overlay stay as they are.
                    if (profile.getIcon() != null && profile.getSmallIcon() != null) {
                        setUserPhoto(profile.getIcon());
                    } else if (profile.getIcon() != null) {
                        setUserPhoto(profile.getIcon());
                    } else if (profile.getSmallIcon() != null) {
                        setUserPhoto(profile.getSmallIcon());
                    }
                }
            }
        });
    }
}
