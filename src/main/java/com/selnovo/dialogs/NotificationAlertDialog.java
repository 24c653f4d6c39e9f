/*
 * Shows an in-app alert for a notification given as a string map. The "body" entry becomes the
 * message, and the "type" entry chooses a localized title. Tapping the button passes the same map
 * to the INotificationAlertListener and then dismisses the dialog; tapping the background, the
 * alert, the bottom area or the message only dismisses it. A trophy frame is shown only when the
 * four-argument constructor is given true. The window uses its own animation style over a
 * transparent background.
 */
package com.selnovo.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.listeners.INotificationAlertListener;

import java.util.HashMap;

public class NotificationAlertDialog extends Dialog {

    private View mMainView;
    private View mAlertView;
    private View mBottomView;
    private TextView mMessageView;
    private TextView mBtnView;

    private INotificationAlertListener mNotificationListener;
    private TextView mTitleView;
    /**
     * Package-visible and false by default. Only the four-argument constructor sets it, and
     * initViews reads it once.
     */
    boolean showTrophy = false;

    /**
     * Notification payload, expected to contain the "body" and "type" keys; the listener receives
     * this same map.
     */
    private HashMap<String, String> mNotificationData;

    private FrameLayout flTrophy;

    /**
     * This three-argument form leaves the trophy hidden.
     */
    public NotificationAlertDialog(Context context, INotificationAlertListener notificationListener, HashMap<String, String> data) {
        super(context, R.style.AlertDialogTheme);
        mNotificationListener = notificationListener;
        mNotificationData = data;
    }

    public NotificationAlertDialog(Context context, INotificationAlertListener notificationListener, HashMap<String, String> data, boolean award) {
        super(context, R.style.AlertDialogTheme);
        mNotificationListener = notificationListener;
        mNotificationData = data;
        showTrophy = award;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_alert_dialog);
        initViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        mMainView = findViewById(R.id.main_view);
        mAlertView = findViewById(R.id.alert_view);
        mBottomView = findViewById(R.id.bottom_view);
        mMessageView = (TextView) findViewById(R.id.txt_message);
        mBtnView = (TextView) findViewById(R.id.btn_view);
        mTitleView = (TextView) findViewById(R.id.txt_title);
        flTrophy = (FrameLayout) findViewById(R.id.fltrophy);

        // GONE rather than INVISIBLE, so the hidden trophy takes up no space in the layout.
        if (showTrophy) {
            flTrophy.setVisibility(View.VISIBLE);
        } else {
            flTrophy.setVisibility(View.GONE);
        }

        // Every area except the button closes the dialog without notifying the listener.
        mMainView.setOnClickListener(new CloseClickListener());
        mAlertView.setOnClickListener(new CloseClickListener());
        mBottomView.setOnClickListener(new CloseClickListener());
        mMessageView.setOnClickListener(new CloseClickListener());

        mBtnView.setOnClickListener(new ViewMeClickListener());

        final String body = mNotificationData.get("body");
        final String type = mNotificationData.get("type");

        mMessageView.setText(body);

        // A type not listed here leaves the layout's default title. Titles are loaded from the
        // application context's strings rather than from the dialog's context.
        switch (type) {
            case "contact_swap_request":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.contact_swap_request));
                break;

            case "contact_swap_approved":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.contact_swap_approved));
                break;


            case "feed_message_like":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.post_like));
                break;


            case "feed_message_comment":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.post_comment));
                break;


            case "mention":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.post_mention));
                break;


            case "live_poll":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.Live_poll));
                break;


            case "feed_message":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.new_post));
                break;


            case "notification":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.notification));
                break;


            case "event_feedback":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.event_feedback));
                break;


            case "session_rating":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.session_rating));
                break;


            case "p2p_message":
                mTitleView.setText(HCApplication.mApplicationContext.getString(R.string.new_message));
                break;


        }

        // Showing and hiding use the NotificationAlertDialog animation style, and the transparent
        // background lets the layout's own shape show through.
        getWindow().getAttributes().windowAnimations = R.style.NotificationAlertDialog;
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
    }

    /**
     * The listener is called before dismiss, with the same map that filled the message.
     */
    private class ViewMeClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            mNotificationListener.onNotificationAlertViewClicked(mNotificationData);
            dismiss();
        }
    }

    /**
     * Dismisses the dialog without calling the listener.
     */
    private class CloseClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

}
