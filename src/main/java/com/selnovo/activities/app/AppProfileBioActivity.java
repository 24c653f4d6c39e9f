/*
 * Lets the user type a short bio under their profile photo and submit it through a presenter.
 * onCreate looks up the views before init and initListeners run, since both use the fields that
 * initViews fills. On each resume the presenter is asked for config, and colours come back through
 * setColorScheme. On pause the keyboard is hidden and the presenter is released. Tapping next
 * copies the text into the shared user held by AppSingleton, then has the presenter post the
 * profile; the success callback opens the main events screen. saveDetails, a view callback, writes
 * the same text into the shared profile's description instead.
 */
package com.selnovo.activities.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.presenters.impl.ProfileBioPresenter;
import com.selnovo.presenters.interfaces.IProfileBioPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IProfileBioView;

public class AppProfileBioActivity extends AppBaseActivity implements IProfileBioView {

    private EditText description;
    private TextView hint;
    private ImageView back, userLogo, logo;
    private TextView next;

    private View logoBg;

    private IProfileBioPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_bio);
        // The presenter is built with this activity as its view before any view lookup, so it
        // exists by the time listeners and onResume use it.
        presenter = new ProfileBioPresenter(this);
        initViews();
        initListeners();
        init();
    }

    private void init() {
        setUserPhoto();
        // The font asset path comes from a string resource, and one loaded face is shared by the
        // button, the input and the hint.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.poppins_medium));
        next.setTypeface(typeface);
        description.setTypeface(typeface);
        hint.setTypeface(typeface);
    }

    private void setUserPhoto() {
        String photo = AppSingleton.getInstance().getUser().getPhoto();
        // A photo that is null, empty or only whitespace counts as missing, so the placeholder
        // icon on the tinted background is shown in place of the circle-cropped image.
        if (photo != null && !photo.trim().isEmpty()) {
            logoBg.setVisibility(View.GONE);
            userLogo.setVisibility(View.VISIBLE);
            HCApplication.getImageLoader().displayImage(photo, userLogo, HCApplication.getDisplayImageOptionsCircle());
        } else {
            logoBg.setVisibility(View.VISIBLE);
            userLogo.setVisibility(View.GONE);
            logo.setImageResource(R.drawable.ic_person_outline_white_24px);
        }
    }

    private void initListeners() {
        back.setOnClickListener(new BackClickListener());
        next.setOnClickListener(new NextClickListener());
    }

    private void initViews() {
        logoBg = findViewById(R.id.logo_bg);
        userLogo = (ImageView) findViewById(R.id.logo_user);
        back = (ImageView) findViewById(R.id.btn_back);
        logo = (ImageView) findViewById(R.id.logo);
        next = (TextView) findViewById(R.id.profile_bio_next);
        description = (EditText) findViewById(R.id.description);
        hint = (TextView) findViewById(R.id.hint);
    }

    public static Intent newInstance(Context context) {
        return new Intent(context, AppProfileBioActivity.class);
    }

    @Override
    public void saveDetails() {
        // This writes to the shared profile's description, while assembleData writes the same text
        // to the shared user's about-me field.
        AppSingleton.getInstance().getProfile().setDescription(description.getText().toString());
    }

    private void assembleData() {
        AppSingleton.getInstance().getUser().setAboutMe(description.getText().toString());
    }

    private class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The copy runs first, so the shared user already holds the typed bio when
            // postUserProfile, which takes no arguments, is called.
            assembleData();
            presenter.postUserProfile();
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input field's window token identifies the window whose keyboard is closed; flags of
        // 0 add no extra hide condition.
        keyboard.hideSoftInputFromWindow(description.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden and the presenter released before super.onPause, and onResume
        // asks for config again, so this pair repeats on every pause and resume.
        hideSoftKeyboard();
        presenter.release();
        super.onPause();
    }

    @Override
    public void successRegistration() {
        Intent mainIntent = new Intent(getApplicationContext(), AppMainEventsActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void unSuccessRegistration() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.getConfig();
    }

    @Override
    public void setColorScheme(final String colorScheme) {
        // Views are changed only inside this posted runnable, so the callback can be invoked from
        // a non-UI thread.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Background tint lists need API 21, so older devices only get the recoloured
                // button text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    logoBg.setBackgroundTintList(CommonUtils.getColorStateList(colorScheme));
                }
                // Color.parseColor throws IllegalArgumentException for a malformed colour string.
                next.setTextColor(Color.parseColor(colorScheme));
            }
        });
    }

    @Override
    public Context getAppContext() {
        // This returns the activity itself, whereas the social screen returns the application
        // context.
        return this;
    }
}
