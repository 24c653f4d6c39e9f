/*
 * Lets the user check in or check out of either just this session or the whole session track; the
 * isCheckIn flag given at construction selects which. onCreate wires the two option views and a
 * dismiss area, then sets the title to match the flag. Tapping an option calls the matching one of
 * four listener methods and closes the dialog. A SessionCheckInDialogPresenter is started and
 * stopped along with the dialog.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.presenters.impl.SessionCheckInDialogPresenter;
import com.selnovo.presenters.interfaces.IBottomPopupDialogPresenter;
import com.selnovo.utils.CommonUtils;

public class SessionCheckINPopupDialog extends Dialog {
    private TextView tvTitle;
    private TextView uberTime;
    /**
     * Already a parsed colour int, passed straight to CommonUtils.getStatusBarColor.
     */
    private int primaryColor;
    private OnItemMenuClickListener listener;
    private IBottomPopupDialogPresenter presenter;
    /**
     * Picks between the CHECKIN and CHECKOUT pair of listener methods and selects the title
     * string.
     */
    private boolean is_checkIN;

    public SessionCheckINPopupDialog(Context context, boolean isCheckIn, OnItemMenuClickListener onItemMenuListener, int primaryColor) {
        super(context, R.style.AlertDialogTheme);
        listener = onItemMenuListener;
        this.primaryColor = primaryColor;
        setCancelable(true);
        // Back presses and taps outside close the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        presenter = new SessionCheckInDialogPresenter();
        this.is_checkIN = isCheckIn;
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_check_in_out_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.only_session).setOnClickListener(new ItemClickListener());
        findViewById(R.id.all_session_txt).setOnClickListener(new ItemClickListener());
        // Tapping the free area closes the dialog without calling the listener.
        findViewById(R.id.free_box).setOnClickListener(new DismissListener());
        tvTitle = (TextView) findViewById(R.id.title);
        if(is_checkIN){
            tvTitle.setText(getContext().getString(R.string.check_in));
        }else {
            tvTitle.setText(getContext().getString(R.string.check_out));
        }
        setStatusBarColor();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    private void setStatusBarColor() {
        // Below Lollipop the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(primaryColor));
        }
    }

    private class DismissListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Both option views share this listener, so any id other than only_session is treated
            // as the all-track option. The listener is called without a null check, so the
            // constructor must receive a non-null one.
            if (view.getId() == R.id.only_session) {
                if(is_checkIN){
                    listener.onlyThisSessionCHECKIN();
                }else {
                    listener.onlyThisSessionCHECKOUT();
                }
                dismiss();
            } else {
                if(is_checkIN){
                    listener.allSessionTrackCHECKIN();
                }else {
                    listener.allSessionTrackCHECKOUT();
                }
                dismiss();
            }
        }
    }

    /**
     * Implemented by the host; exactly one of these methods is called for each option tap.
     */
    public interface OnItemMenuClickListener {
        void onlyThisSessionCHECKIN();

        void allSessionTrackCHECKIN();
        void onlyThisSessionCHECKOUT();

        void allSessionTrackCHECKOUT();
    }
}
