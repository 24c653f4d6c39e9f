/*
 * Asks the user to confirm removing a profile photo, using the shared acknowledgement layout with
 * the warning texts and icon set in code. While started it observes app configuration through
 * AppDataWrapper and recolours the header, the accept text and the status bar from each
 * configuration's colour scheme. Accepting dismisses the dialog and calls the
 * OnDialogActionCallback given through setCallback; the close icon only dismisses.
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
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.models.db.AppConfig;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;

public class EditProfileRemovePhotoDialog extends Dialog implements IAppConfigurationDataObserver {
    private ImageView close;
    private ImageView content;
    private TextView ok;
    private OnDialogActionCallback callback;
    private TextView header;
    private TextView description;
    private View headerView;

    public EditProfileRemovePhotoDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_acknowledgement);
        // The transparent window background leaves only the layout's own rounded shapes visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initListeners();
        init();
    }

    /**
     * Because the layout is shared, the header, message, button label and icon that make this a
     * remove-photo prompt are filled in here.
     */
    private void init() {
        header.setText(R.string.warning);
        description.setText(R.string.remove_this_photo);
        ok.setText(R.string.remove);
        content.setImageResource(R.drawable.ic_error_outline_black_24px);
    }

    @Override
    protected void onStop() {
        // This removal pairs with the add in onStart, so colour updates arrive only while the
        // dialog is started, and repeated show and hide cycles stay balanced.
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        super.onStart();
    }

    /**
     * This needs the views bound in onCreate. A null header background is skipped, but the accept
     * text and status bar are still recoloured.
     */
    public void applyColorScheme(String colorScheme) {
        int primaryColor = CommonUtils.parseColor(colorScheme);
        setStatusBarColor(colorScheme);
        GradientDrawable gradientDrawable = (GradientDrawable) headerView.getBackground();
        if (gradientDrawable != null) {
            gradientDrawable.setColor(primaryColor);
            headerView.setBackground(gradientDrawable);
        }
        ok.setTextColor(primaryColor);
    }

    private void setStatusBarColor(String colorScheme) {
        int primaryColor = CommonUtils.parseColor(colorScheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(CommonUtils.getStatusBarColor(primaryColor));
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
    public void notifyUpdate(final AppConfig appConfig) {
        // A null configuration is ignored. Otherwise recolouring is posted to the UI thread, since
        // the notification may arrive on another thread.
        if (appConfig != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    applyColorScheme(appConfig.getColourScheme());
                }
            });
        }
    }

    public OnDialogActionCallback getCallback() {
        return callback;
    }

    public void setCallback(OnDialogActionCallback callback) {
        this.callback = callback;
    }

    /**
     * The dialog closes first, then onAccept runs. The callback has to be set through setCallback
     * before this tap, since it is called directly.
     */
    private class AcceptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
            callback.onAccept();
        }
    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
