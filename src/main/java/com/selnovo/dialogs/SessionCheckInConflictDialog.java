/*
 * Shows a warning dialog that cannot be cancelled, with a title, a message, a warning icon, and ok
 * and dismiss buttons. Both buttons just close the dialog unless the caller supplies listeners.
 * While the dialog is started it observes the app configuration. Each non-null configuration is
 * posted to UIThread and applied through applyColorScheme to the header background, the status bar
 * and the button text colours.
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

public class SessionCheckInConflictDialog extends Dialog implements IAppConfigurationDataObserver {
    private String message;
    private View closeView;
    private TextView messageTxt;
    private ImageView logoImg;
    private TextView okBtn;
    private TextView dismissBtn;
    private View headerView;
    private TextView header;
    private String title;
    /**
     * A caller-supplied action for the ok button; when null, the button just dismisses.
     */
    private View.OnClickListener okListener;
    /**
     * A caller-supplied action for the dismiss button; it takes effect only if set before onCreate
     * runs.
     */
    private View.OnClickListener cancelListener;


    public SessionCheckInConflictDialog(Context context, String title, String message) {
        super(context, R.style.AlertDialogTheme);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_conflict_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses cannot close the dialog, so the buttons are the only way out.
        setCancelable(false);
        initViews();
        initListeners();
        init();
    }

    private void initViews() {
        closeView = findViewById(R.id.dial_close);
        // The close icon is hidden, which leaves the two buttons as the only controls.
        closeView.setVisibility(View.GONE);
        messageTxt = (TextView) findViewById(R.id.dial_message);
        logoImg = (ImageView) findViewById(R.id.dial_lock);
        okBtn = (TextView) findViewById(R.id.ok);
        dismissBtn = (TextView) findViewById(R.id.dismiss);
        headerView = findViewById(R.id.header);
        header = (TextView) findViewById(R.id.dial_header);
    }

    /**
     * This runs once in onCreate. A cancel listener set after that point is stored but never
     * bound, while setOkClickListener rebinds the ok button itself.
     */
    private void initListeners() {
        if (dismissBtn != null) {
            if (cancelListener != null) {
                dismissBtn.setOnClickListener(cancelListener);
            } else {
                dismissBtn.setOnClickListener(new OkClickListener());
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

    /**
     * A null title or message keeps the layout's default text.
     */
    private void init() {
        if (message != null) {
            messageTxt.setText(message);
        }
        if (title != null) {
            header.setText(title);
        }
        logoImg.setImageResource(R.drawable.com_mixpanel_android_ic_warning);
    }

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
     * The header background must be a GradientDrawable, because the cast here has no catch. The
     * views used are assigned in onCreate, so this must not run before the dialog has been
     * created.
     */
    public void applyColorScheme(String colourScheme) {
        setStatusBarColor(colourScheme);
        int primary = CommonUtils.parseColor(colourScheme);
        GradientDrawable bg = (GradientDrawable) headerView.getBackground();
        if (bg != null) {
            bg.setColor(primary);
            headerView.setBackground(bg);
        }
        okBtn.setTextColor(primary);
        dismissBtn.setTextColor(primary);
    }

    private void setStatusBarColor(String colourScheme) {
        int primaryColor = CommonUtils.parseColor(colourScheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(primaryColor));
        }
    }

    /**
     * The recolouring is posted through UIThread so that the view changes are made on the UI
     * thread.
     */
    @Override
    public void notifyUpdate(final AppConfig config) {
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
     * Called before onCreate, okBtn is still null, so the listener is only stored and
     * initListeners binds it later. Passing null restores the default dismiss behaviour.
     */
    public void setOkClickListener(View.OnClickListener listener) {
        okListener = listener;
        if (okBtn != null) {
            if (okListener != null) {
                okBtn.setOnClickListener(okListener);
            } else {
                okBtn.setOnClickListener(new OkClickListener());
            }
        }
    }

    /**
     * Only stores the listener; binding happens solely in initListeners during onCreate.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * The default action for both buttons: it closes the dialog and does nothing else.
     */
    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

}
