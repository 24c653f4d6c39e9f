/*
 * Shows a non-cancelable error popup with a title, a message and an error icon, tinted with the
 * colour scheme from the app configuration. The constructor stores the texts, and onCreate
 * inflates the layout, wires the close and OK views and fills in the text. While the dialog is
 * started it is registered as a configuration observer with AppDataWrapper. Each configuration
 * update is posted to the UI thread, where the header background, the OK text and the status bar
 * take the new colour.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.models.db.AppConfig;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;

public class ErrorDialog extends Dialog implements IAppConfigurationDataObserver {

    /**
     * Title and message may be null; a null value leaves the layout's own text in place.
     */
    public ErrorDialog(Context context, String title, String message) {
        super(context, R.style.AlertDialogTheme);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps no longer dismiss the dialog, so the close and OK views
        // are the only ways out.
        setCancelable(false);
        initViews();
        initListeners();
        init();
    }

    private void initViews() {
        closeView = findViewById(R.id.dial_close);
        messageTxt = (TextView) findViewById(R.id.dial_message);
        logoImg = (ImageView) findViewById(R.id.dial_lock);
        okBtn = (TextView) findViewById(R.id.ok);
        headerView = findViewById(R.id.header);
        header = (TextView) findViewById(R.id.dial_header);
    }

    /**
     * The listeners are read once here, during onCreate, so setOkClickListener and
     * setCancelClickListener only take effect when called before the dialog is first shown. If no
     * listener was set, the view simply dismisses the dialog.
     */
    private void initListeners() {
        if (closeView != null) {
            if (cancelListener != null) {
                closeView.setOnClickListener(cancelListener);
            } else {
                closeView.setOnClickListener(new OkClickListener());
            }
        }
        if (okBtn != null) {
            if (okListener != null) {
                okBtn.setOnClickListener(okListener);
            } else {
                okBtn.setOnClickListener(new OkClickListener());
            }
        }
    }

    private void init() {
        if (message != null) {
            messageTxt.setText(message);
        }
        if (title != null) {
            header.setText(title);
        }
        logoImg.setImageResource(R.drawable.ic_error_outline_black_24px);
    }

    @Override
    protected void onStart() {
        // Registering in onStart and removing in onStop stops AppDataWrapper from calling back
        // into a dialog that is no longer on screen.
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        super.onStop();
    }

    /**
     * Touches the views directly, so updates from the observer reach it through notifyUpdate,
     * which posts it to the UI thread. The header background is recoloured in place as a
     * GradientDrawable, which keeps the layout's shape and changes only the fill.
     */
    public void applyColorScheme(String colorStr) {
        setStatusBarColor(colorStr);
        int color = CommonUtils.parseColor(colorStr);
        final GradientDrawable background = (GradientDrawable) headerView.getBackground();
        if (background != null) {
            background.setColor(color);
            headerView.setBackground(background);
        }
        okBtn.setTextColor(color);
    }

    private void setStatusBarColor(String colorStr) {
        int color = CommonUtils.parseColor(colorStr);
        // Status bar colouring needs API 21 or later, and older versions keep the default bar.
        // setStatusBarColor only works with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ErrorDialog.this.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
            }
        }
    }

    @Override
    public void notifyUpdate(final AppConfig config) {
        // A null config is ignored. Otherwise the repaint is posted, so the views are touched on
        // the UI thread whichever thread delivered the update.
        if (config != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    applyColorScheme(config.getColourScheme());
                }
            });
        }
    }

    /**
     * Default handler for both the close and OK views when no custom listener was set before
     * creation.
     */
    private class OkClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            ErrorDialog.this.dismiss();
        }
    }

    public void setOkClickListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    private View closeView;
    private TextView messageTxt;
    private ImageView logoImg;
    private View.OnClickListener okListener;
    private TextView okBtn;
    private String title;
    private String message;
    private View headerView;
    private TextView header;
    private View.OnClickListener cancelListener;

}
