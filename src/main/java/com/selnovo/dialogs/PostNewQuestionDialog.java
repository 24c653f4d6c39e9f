/*
 * Asks the user for a new question in a dialog coloured from the current event. onCreate inflates
 * the layout, binds views, attaches the send and close listeners and runs init, which colours the
 * status bar, header and send button. On send, non-empty trimmed text records a question-asked
 * event in Mixpanel and Firebase Analytics, goes to the callback, and the dialog dismisses; empty
 * text shows a toast and keeps the dialog open. Close dismisses without a callback.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Dialog with fields to get {@link String} from the user. Used to get new question
 */
public class PostNewQuestionDialog extends Dialog {
    private View header;
    private View closeView;
    private Button sendView;
    private EditText questionInput;
    private RelativeLayout parentView;
    /**
     * Kept for string resources, the analytics instances and the keyboard helper in the send
     * listener and init.
     */
    private Context context;
    private OnDismissCallback callback;

    public static final int DISMISS_RESULT_KEY = 1000;
    public static final int SEND_RESULT_KEY = 1001;

    /**
     * Constructs a dialog
     *
     * @param context  instance of {@link Context}
     * @param callback to listen when a new question was asked and return result as {@link String}
     */
    public PostNewQuestionDialog(Context context, OnDismissCallback callback) {
        // Only stores the arguments; views are bound later in onCreate.
        super(context, R.style.AlertDialogTheme);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_question_dialog);
        // A transparent window background lets the layout's shaped backgrounds show instead of the
        // theme's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initListeners and init use the fields set by initViews, so this order is required.
        initViews();
        initListeners();
        init();
    }

    private void initViews() {
        header = findViewById(R.id.header);
        closeView = findViewById(R.id.close);
        sendView = (Button) findViewById(R.id.btn_send);
        questionInput = (EditText) findViewById(R.id.question_input);
        parentView = (RelativeLayout) findViewById(R.id.parent_question_dialog);
    }

    private void initListeners() {
        sendView.setOnClickListener(new SendClickListener());
        closeView.setOnClickListener(new CloseDialogListener());
    }

    private void init() {
        sendView.setTextColor(Color.WHITE);
        // Colouring needs both a current event and a non-null colour string; otherwise only the
        // white send text is applied.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            String colorString = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
            if (colorString != null) {
                setStatusBarColor(colorString);
                //convert a hex format for color to int
                int colorInt = CommonUtils.parseColor(colorString);

                //the header background is expected to be a GradientDrawable
                GradientDrawable drawable = (GradientDrawable) header.getBackground();

                // A missing header background is skipped; setColor changes the drawable in place
                // before it is set back.
                if (drawable != null) {
                    drawable.setColor(colorInt);
                    header.setBackground(drawable);
                }

                sendView.setBackgroundColor(colorInt);
            }
        }

        // Hands the parent view, context and question input to
        // CommonUtils.hideKeyboardClickingOutKeyboard.
        CommonUtils.hideKeyboardClickingOutKeyboard(parentView, context, questionInput);
    }

    private void setStatusBarColor(String color) {
        int colorInt = CommonUtils.parseColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(colorInt));
        }
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Whitespace-only input such as "   " trims to empty and takes the toast branch.
            String questionText = questionInput.getText().toString().trim();
            if (!questionText.isEmpty()) {
                //sending analytics
                MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_project_token));
                // The Mixpanel instance is looked up with the project token from resources, and
                // the event is named by the question_asked string.
                mixpanelAPI.track(context.getString(R.string.question_asked));

                // Firebase logs an event under the same question_asked name, with a bundle
                // carrying the app id and the current event name.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("APP_ID", "YOUR_APP_ID");
                bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                mFirebaseAnalytics.logEvent(context.getString(R.string.question_asked), bundle);

                // The callback runs before dismiss; a null callback still dismisses.
                if (callback != null) {
                    callback.onSuccessDismiss(questionText);
                }

                dismiss();
            } else {
                // The dialog stays open so the user can type a question and send again.
                Toast.makeText(getContext(), context.getString(R.string.please_input_question), Toast.LENGTH_LONG).show();
            }
        }
    }

    private class CloseDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Called only with non-empty, trimmed question text.
     */
    public interface OnDismissCallback {
        void onSuccessDismiss(String question);
    }
}
