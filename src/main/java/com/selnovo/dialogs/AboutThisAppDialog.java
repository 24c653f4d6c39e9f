/*
 * Builds its views in onCreate, writes the app name and version into the description and, when a
 * colour was passed in, applies that colour at once. Each onStart asks the presenter for the app
 * theme, and each onStop releases the presenter. A tap on the contact link goes to the presenter,
 * and success() then disables the link and shows a toast. All view changes made by applyTheme and
 * success are posted through UIThread rather than run on the calling thread.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovo.R;
import com.selnovo.presenters.impl.AboutThisAppDialogPresenter;
import com.selnovo.presenters.interfaces.IAboutThisAppDialogPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAboutThisAppDialogView;

/**
 * Shows the app name and version and lets the user ask to be contacted. The header takes the
 * colour passed in, or the app configuration colour when none is given.
 */
public class AboutThisAppDialog extends Dialog implements IAboutThisAppDialogView {

    /**
     * Created once in the constructor and kept for the dialog's whole life, so the same instance
     * is used again after a stop and restart.
     */
    private IAboutThisAppDialogPresenter presenter;
    /**
     * Optional colour override; when set and non-empty it wins over the app configuration colour.
     */
    private String color;
    private View headerView;
    private TextView title;
    private TextView description;
    private TextView contactMe;
    private View close;

    public AboutThisAppDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
        presenter = new AboutThisAppDialogPresenter(this);
    }

    public AboutThisAppDialog(Context context, String color) {
        this(context);
        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about_this_app);
        // A transparent window background means only the layout's own background is drawn, not the
        // theme's window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initViews();
        init();
    }

    private void initViews() {
        headerView = findViewById(R.id.header);
        title = (TextView) findViewById(R.id.about_this_app_title);
        description = (TextView) findViewById(R.id.description);
        contactMe = (TextView) findViewById(R.id.contact_me);
        close = findViewById(R.id.btn_close);
        contactMe.setOnClickListener(new ContactMeClickListener());
        close.setOnClickListener(new CloseClickListener());
    }

    private void init() {
        // The text is the app name, one space, then the version string from CommonUtils.
        description.setText(getContext().getString(R.string.app_name) + " " + CommonUtils.getAppVersion());
        // The override is applied here so the header is coloured before the presenter answers.
        // Because applyTheme checks the override again, a later configuration colour cannot
        // replace it.
        if (color != null && !color.isEmpty()) {
            applyTheme(color);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asked again on every start, so a reopened dialog picks up the current theme.
        presenter.getAppTheme();
    }

    @Override
    protected void onStop() {
        presenter.release();
        super.onStop();
    }

    @Override
    public void applyTheme(final String appColor) {
        // The colour given to the constructor wins over the app configuration colour.
        final String colour = (color != null && !color.isEmpty()) ? color : appColor;
        // Returns with no change only when no override is set and appColor is null. An empty
        // appColor still goes on to parseColor.
        if (colour == null) {
            return;
        }
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int colorInt = CommonUtils.parseColor(colour);
                headerView.setBackgroundColor(colorInt);
                contactMe.setTextColor(colorInt);
                // Window.setStatusBarColor exists only from Lollipop (API 21). It takes effect
                // only when the window draws system bar backgrounds and the translucent status
                // flag is cleared, which is why the two flags are changed first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(colorInt));
                }
            }
        });
    }

    /**
     * Called from the executor once the contact request succeeded.
     */
    @Override
    public void success() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Disabling the link stops a second request after one has succeeded.
                contactMe.setEnabled(false);
                Toast.makeText(getContext(), R.string.request_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class ContactMeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.postContactMeRequest();
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closing only dismisses; unlike the contact link, it makes no presenter call.
            dismiss();
        }
    }
}
