/*
 * Shows a static instruction screen for the QR scan feature, tinted with a colour int given at
 * construction. onCreate inflates the layout, then initViews binds the views, applies the colour
 * to the close icon, title and scan button and wires the close icon to dismiss, and finally the
 * status bar is coloured. The colour is used as given, with no parsing.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selnovo.R;
import com.selnovo.models.db.Event;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

/**
 * Instruction dialog showing what we can use QR scan screen for
 */
public class QRScanInstructionDialog extends Dialog {

    ImageView closeIcon;
    HCTextView titleTxt;
    FloatingActionButton scanFab;
    Context context;
    private Event event;
    /**
     * An already-resolved colour int, applied directly as a filter, text colour and tint.
     */
    private int primaryColor;

    /**
     * Constructs and dialog
     *
     * @param context      instance of {@link Context}
     * @param event        current event instance
     * @param primaryColor color scheme
     */
    public QRScanInstructionDialog(Context context, Event event, int primaryColor) {
        // Only stores the arguments; views are bound in onCreate.
        super(context, R.style.AlertDialogTheme);
        this.context = context;
        this.event = event;
        this.primaryColor = primaryColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_instruction_dialog);

        //init the views
        initViews();
        // Runs after initViews; it uses only the window and the stored colour.
        setStatusBarColor();
    }

    private void initViews() {
        scanFab = (FloatingActionButton) findViewById(R.id.fab_scan);
        titleTxt = (HCTextView) findViewById(R.id.tvScanTitle);
        closeIcon = (ImageView) findViewById(R.id.ivClose);

        // The close icon dismisses the dialog.
        closeIcon.setOnClickListener(new CloseDialog());
        closeIcon.setColorFilter(primaryColor);
        titleTxt.setTextColor(primaryColor);
        // ColorStateList.valueOf gives every button state the same primary colour.
        scanFab.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
    }

    private void setStatusBarColor() {
        // Window.setStatusBarColor exists only from Lollipop on; the system-bar flag makes it take
        // effect and a translucent status flag would override it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(primaryColor));
        }
    }

    /**
     * Dismisses the dialog from the close icon.
     */
    private class CloseDialog implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
