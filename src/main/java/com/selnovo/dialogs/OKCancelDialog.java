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
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.models.db.AppConfig;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;

/**
 * Dialog with two choices: Ok and Cancel
 */
public class OKCancelDialog extends Dialog implements IAppConfigurationDataObserver {
    /**
     * Dialog with OK and Cancel actions. The header, button text and status bar follow either the
     * colour passed in or the event colour scheme. It can't be closed by back press or an outside
     * tap.
     */
    private String title;
    private String message;
    private View closeView;
    private TextView messageTxt;
    private ImageView logoImg;
    private TextView okBtn;
    private TextView cancelBtn;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private View headerView;
    private TextView header;
    /**
     * Optional colour override. When set and non-empty, notifyUpdate uses it instead of the
     * event's colour scheme.
     */
    private String color;

    /**
     * Constructs and dialog with custom title and message
     *
     * @param context instance of {@link Context}
     * @param title   header title
     * @param message text of message of the dialog
     */
    public OKCancelDialog(Context context, String title, String message) {
        super(context, R.style.AlertDialogTheme);
        this.title = title;
        this.message = message;
    }

    /**
     * Constructs and dialog with custom title, message and color scheme
     *
     * @param context instance of {@link Context}
     * @param title   header title
     * @param message text of message of the dialog
     * @param color to be displayed
     */
    public OKCancelDialog(Context context, String title, String message, String color) {
        super(context, R.style.AlertDialogTheme);
        this.title = title;
        this.message = message;
        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // Fully transparent window background, so only the layout's own shaped views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back press and outside taps don't close the dialog; only the close, OK and Cancel views
        // do.
        setCancelable(false);

        //initializing views
        initViews();
        //initializing listeners
        initListeners();
        //initializing the dialog
        init();
    }

    private void initViews() {
        closeView = findViewById(R.id.dial_close);
        messageTxt = (TextView) findViewById(R.id.dial_message);
        logoImg = (ImageView) findViewById(R.id.dial_lock);
        okBtn = (TextView) findViewById(R.id.ok);
        headerView = findViewById(R.id.header);
        header = (TextView) findViewById(R.id.dial_header);
        cancelBtn = (TextView) findViewById(R.id.cancel);
    }

    /**
     * Listeners are read once here, so setOkClickListener and setCancelClickListener must be
     * called before the dialog is first shown. The close view shares the Cancel listener. Any view
     * without a listener just dismisses.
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

        if (cancelBtn != null) {
            if (cancelListener != null) {
                cancelBtn.setOnClickListener(cancelListener);
            } else {
                cancelBtn.setOnClickListener(new OkClickListener());
            }
        }
    }

    /**
     * The message, header and logo views must exist in the layout. A null title or message keeps
     * the layout's text.
     */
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
        //subscribing the dialog to the observer in order to get notification when the event should change its color scheme
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        // Registered only between onStart and onStop, so colour updates arrive only while the
        // dialog is started.
        super.onStart();
    }

    @Override
    protected void onStop() {
        //removing the dialog from the observer's subscribers
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        super.onStop();
    }

    /**
     * Changes the color scheme of the dialog
     *
     * @param colourScheme to apply
     */
    public void applyColorScheme(String colourScheme) {
        // Touches views, so call it on the UI thread and only after onCreate. The header
        // background must be a GradientDrawable or the cast throws.
        setStatusBarColor(colourScheme);

        int colorInt = CommonUtils.parseColor(colourScheme);

        //the header background is expected to be a GradientDrawable
        GradientDrawable drawable = (GradientDrawable) headerView.getBackground();

        if (drawable != null) {
            drawable.setColor(colorInt);
            headerView.setBackground(drawable);
        }

        okBtn.setTextColor(colorInt);
        cancelBtn.setTextColor(colorInt);
    }

    private void setStatusBarColor(String colourScheme) {
        int colorInt = CommonUtils.parseColor(colourScheme);
        // Status bar colour can only be set from API 21. On older versions the status bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without drawing system bar backgrounds and clearing translucent status,
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(colorInt));
        }
    }

    @Override
    public void notifyUpdate(final AppConfig appConfig) {
        // A null config is ignored. The apply is posted to the UI thread because it modifies
        // views.
        if (appConfig != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The colour given to the constructor wins. The event colour is used only when
                    // none or an empty one was given.
                    if (color != null && !color.isEmpty()) {
                        applyColorScheme(color);
                    } else {
                        applyColorScheme(appConfig.getColourScheme());
                    }
                }
            });
        }
    }

    /**
     * Sets to the OK button some listener to react on clicking over it
     *
     * @param listener to set as {@link View.OnClickListener}
     */
    public void setOkClickListener(View.OnClickListener listener) {
        okListener = listener;
    }

    /**
     * Sets to the Cancel button some listener to react on clicking over it
     *
     * @param listener to set as {@link View.OnClickListener}
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Default action for any button without its own listener: close the dialog.
     */
    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
