/*
 * Shows an acknowledgement popup with an error icon, a title and description supplied by the
 * caller, and an OK button, coloured by the app configuration scheme. The caller sets the texts
 * and the callback before showing the dialog; onCreate reads the texts once. Both the OK and close
 * views dismiss the dialog and report to the callback's onAccept. Between onStart and onStop the
 * dialog observes AppDataWrapper, and each configuration update recolours the header, the OK text
 * and the status bar on the UI thread.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.models.db.AppConfig;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;

public class LoginEmailWarningDialog extends Dialog implements IAppConfigurationDataObserver {

    public LoginEmailWarningDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_acknowledgement);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        initView();
        initListeners();
        init();
    }

    /**
     * Title and description come from the setters and are read only here, so they must be set
     * before the first show. Later calls to the setters do not change the text already shown.
     */
    private void init() {
        header.setText(getErrorTitle());
        description.setText(getErrorDescription());
        ok.setText(R.string.ok);
        content.setImageResource(R.drawable.ic_error_outline_black_24px);
    }

    /**
     * Registration is tied to start and stop, so configuration updates stop reaching the dialog
     * once it is off screen.
     */
    @Override
    protected void onStart() {
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        super.onStop();
    }

    /**
     * Posts its own work to the UI thread, so notifyUpdate can call it directly from the observer
     * callback. The header background is recoloured in place as a GradientDrawable, which keeps
     * the layout's shape.
     */
    public void applyColorScheme(final String colorScheme) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int color = CommonUtils.parseColor(colorScheme);
                final GradientDrawable background = (GradientDrawable) headerView.getBackground();
                if (background != null) {
                    background.setColor(color);
                    headerView.setBackground(background);
                }
                ok.setTextColor(color);
                setStatusBarColor(color);
            }
        });

    }

    /**
     * Takes a colour int that is already parsed. It needs API 21 or later, and the flags are
     * adjusted so that setStatusBarColor takes effect.
     */
    private void setStatusBarColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = LoginEmailWarningDialog.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
        }
    }

    private void initListeners() {
        close.setOnClickListener(new CloseClickListener());
        ok.setOnClickListener(new AcceptClickListener());
    }

    private void initView() {
        headerView = findViewById(R.id.header);
        header = (TextView) findViewById(R.id.dial_header);
        description = (TextView) findViewById(R.id.dial_message);
        ok = (TextView) findViewById(R.id.accept);
        close = (ImageView) findViewById(R.id.dial_close);
        content = (ImageView) findViewById(R.id.content);
    }

    @Override
    public void notifyUpdate(AppConfig config) {
        if (config != null) {
            applyColorScheme(config.getColourScheme());
        }
    }

    /**
     * Closing counts as acknowledgement: both handlers dismiss the dialog and call onAccept. A
     * callback therefore has to be set before the user can tap either view.
     */
    private class CloseClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            callback.onAccept();
        }
    }

    private class AcceptClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            callback.onAccept();

        }
    }

    public OnDialogActionCallback getCallback() {
        return callback;
    }

    public void setCallback(OnDialogActionCallback callback) {
        this.callback = callback;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    private ImageView close;
    private TextView description;
    private TextView ok;
    private TextView header;
    private OnDialogActionCallback callback;
    private String errorTitle;
    private String errorDescription;
    private View headerView;
    private ImageView content;

}
