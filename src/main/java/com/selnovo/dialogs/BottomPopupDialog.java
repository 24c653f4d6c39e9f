/*
 * Shows a bottom menu with two choices, directions on a map or ordering an Uber, and reports the
 * one picked to OnItemMenuClickListener before closing. A BottomPopupDialogPresenter is built with
 * this dialog as its view, follows the dialog's onStart and onStop, and supplies the Uber row's
 * text through updateUberTitle.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.presenters.impl.BottomPopupDialogPresenter;
import com.selnovo.presenters.interfaces.IBottomPopupDialogPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IBottomPopupDialogView;

public class BottomPopupDialog extends Dialog implements IBottomPopupDialogView {
    private OnItemMenuClickListener listener;
    private int primaryColor;
    private IBottomPopupDialogPresenter presenter;
    private RelativeLayout rlUber;
    private TextView uberTime;

    public BottomPopupDialog(Context context, OnItemMenuClickListener listener, int primaryColor) {
        super(context, R.style.AlertDialogTheme);
        this.listener = listener;
        this.primaryColor = primaryColor;
        setCancelable(true);

        setCanceledOnTouchOutside(true);
        presenter = new BottomPopupDialogPresenter(this, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_direction_layout);
        // With a transparent window background only the layout's own shapes show, and the free box
        // around them takes the taps that dismiss.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        findViewById(R.id.open_map).setOnClickListener(new ItemClickListener());

        rlUber = (RelativeLayout) findViewById(R.id.open_uber);
        rlUber.setOnClickListener(new ItemClickListener());

        findViewById(R.id.free_box).setOnClickListener(new DismissListener());

        uberTime = (TextView)findViewById(R.id.uber_time);

        setStatusBarColor();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        // The presenter stops before the dialog's own teardown, the reverse of onStart, where it
        // starts after super.
        presenter.onStop();
        super.onStop();
    }

    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The bar colour is derived from the primary colour by CommonUtils and is not the
            // primary colour itself.
            w.setStatusBarColor(CommonUtils.getStatusBarColor(primaryColor));
        }
    }

    @Override
    public void updateUberTitle(final String uberTitle) {
        // The update is posted to the UI thread, so the presenter may call this from any thread.
        // uberTime is bound only in onCreate.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                uberTime.setText(uberTitle);
            }
        });
    }

    private class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener serves both rows: any view other than open_map counts as the Uber row.
            // The listener is told first, then the dialog closes.
            if (view.getId() == R.id.open_map) {
                listener.openMap();
                dismiss();
            } else {
                listener.openUBER();
                dismiss();
            }
        }
    }

    public interface OnItemMenuClickListener {
        void openMap();//direction on map

        void openUBER();//order UBER
    }


}
