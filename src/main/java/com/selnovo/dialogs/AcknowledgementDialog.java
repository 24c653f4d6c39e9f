/*
 * Keeps the title and message from the constructor and copies them into the views in onCreate,
 * with a fixed OK label and icon. Between onStart and onStop it is registered as an app
 * configuration observer. Each non-null config's colour scheme goes through applyColorScheme,
 * which posts to UIThread and tints the header shape and the OK text. On Lollipop and later it
 * also tints the status bar. The click listener reads the callback field when it runs, so
 * setCallback may be called at any time before the click.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

/**
 * Dialog with a title, a message and one OK button. Both the OK button and the close icon dismiss
 * it and report onAccept to the callback, if one is set.
 */
public class AcknowledgementDialog extends Dialog implements IAppConfigurationDataObserver {

    private String title;
    private String message;
    private OnDialogActionCallback callback;

    private View headerView;
    private TextView header;
    private TextView description;
    private TextView ok;
    private ImageView close;
    /**
     * Holds the fixed error icon set in init, not anything that depends on the message.
     */
    private ImageView content;

    public AcknowledgementDialog(Context context, String title, String message) {
        super(context, R.style.AlertDialogTheme);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_acknowledgement);
        // A transparent window background means only the layout's own header and body backgrounds
        // are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initView();
        initListeners();
        init();
    }

    private void initView() {
        headerView = findViewById(R.id.header);
        header = (TextView) findViewById(R.id.dial_header);
        description = (TextView) findViewById(R.id.dial_message);
        ok = (TextView) findViewById(R.id.accept);
        close = (ImageView) findViewById(R.id.dial_close);
        content = (ImageView) findViewById(R.id.content);
    }

    private void initListeners() {
        // Both views get separate instances of the same listener, so the close icon and OK take
        // exactly the same path.
        close.setOnClickListener(new AcceptClickListener());
        ok.setOnClickListener(new AcceptClickListener());
    }

    /**
     * A null title or message keeps the layout's text.
     */
    private void init() {
        if (title != null) {
            header.setText(title);
        }
        if (message != null) {
            description.setText(message);
        }
        ok.setText(R.string.ok);
        // The icon and OK label are set the same way for every title and message.
        content.setImageResource(R.drawable.ic_error_outline_black_24px);
    }

    @Override
    protected void onStart() {
        // Colour updates are received only while the dialog is started.
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so colour updates stop once the dialog is
        // stopped.
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        super.onStop();
    }

    /**
     * May be called from any thread. The work is posted to UIThread because it touches views and
     * the window.
     */
    public void applyColorScheme(final String colorScheme) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // If the views are not yet found in onCreate, this update is dropped and not
                // retried. The next notifyUpdate has to bring the colour.
                if (headerView == null) {
                    return;
                }
                int color = CommonUtils.parseColor(colorScheme);
                Drawable background = headerView.getBackground();
                // Only a GradientDrawable (a shape background) can be recoloured in place. With
                // any other background the header keeps its colour, while the OK text and status
                // bar still change.
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(color);
                    headerView.setBackground(background);
                }
                ok.setTextColor(color);
                // The status bar gets the colour derived by CommonUtils.getStatusBarColor, not the
                // raw header colour.
                setStatusBarColor(color);
            }
        });
    }

    private void setStatusBarColor(int color) {
        // setStatusBarColor exists only from API 21. The bar background flag must be set and
        // translucent status cleared for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
        }
    }

    @Override
    public void notifyUpdate(AppConfig config) {
        // A null config is ignored. A non-null one passes its colour scheme on unchanged, with no
        // check for null or empty.
        if (config != null) {
            applyColorScheme(config.getColourScheme());
        }
    }

    public void setCallback(OnDialogActionCallback callback) {
        this.callback = callback;
    }

    public OnDialogActionCallback getCallback() {
        return callback;
    }

    private class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed. With no callback set, the click only dismisses.
            dismiss();
            if (callback != null) {
                callback.onAccept();
            }
        }
    }
}
