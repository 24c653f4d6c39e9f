/*
 * Collects a comment from the user in a dialog coloured from the current event, also showing a
 * one-to-five star rating. onCreate inflates the layout, binds views, attaches the send and close
 * listeners, then init prefills the text, applies the event colour to the status bar, header and
 * send button, and selects stars. Send hands the trimmed text to the callback, even when empty,
 * then dismisses; close only dismisses. The comment input and star views are public fields.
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

import com.selnovo.R;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

/**
 * Dialog with fields to get {@link String} from the user. Used to get new comment
 */
public class PostCommentDialog extends Dialog {
    private View header;
    private View closeView;
    private Button sendView;
    /**
     * Public and filled from commentText in init; it is where the send listener reads the text
     * back.
     */
    public EditText commentInput;
    private RelativeLayout parentView;
    public View oneStar;
    public View twoStar;
    public View threeStar;
    public View fourStar;
    public View fiveStar;
    private Context context;
    private OnDismissCallback callback;
    /**
     * Values 1 to 5 select that many stars in init; any other value clears all five.
     */
    int starRating;
    String commentText;

    public static final int DISMISS_RESULT_KEY = 1000;
    public static final int SEND_RESULT_KEY = 1001;

    /**
     * Constructs a dialog
     *
     * @param context  instance of {@link Context}
     * @param callback to listen when a new comment was made and return result as {@link String}
     */
    public PostCommentDialog(Context context, int starRating, String commentText, OnDismissCallback callback) {
        // Only stores the arguments; the views do not exist until onCreate.
        super(context, R.style.AlertDialogTheme);
        this.callback = callback;
        this.context = context;
        this.starRating = starRating;
        this.commentText = commentText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_comment_dialog);
        // A transparent window background lets the layout's own shaped backgrounds show instead of
        // the theme's default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initListeners and init both use the view fields, so initViews has to run first.
        initViews();
        initListeners();
        init();
    }

    private void initViews() {
        header = findViewById(R.id.header);
        closeView = findViewById(R.id.close);
        sendView = (Button) findViewById(R.id.btn_send);
        commentInput = (EditText) findViewById(R.id.comment_input);
        parentView = (RelativeLayout) findViewById(R.id.parent_question_dialog);
        oneStar = findViewById(R.id.one_star);
        twoStar = findViewById(R.id.two_star);
        threeStar = findViewById(R.id.three_star);
        fourStar = findViewById(R.id.four_star);
        fiveStar = findViewById(R.id.five_star);
    }

    private void initListeners() {
        sendView.setOnClickListener(new SendClickListener());
        closeView.setOnClickListener(new CloseDialogListener());
    }

    private void init() {
        if (commentText != null && !commentText.isEmpty()) {
            commentInput.setText(commentText);
            // Puts the cursor after the prefilled text, e.g. "Nice talk" gives selection index 9.
            commentInput.setSelection(commentText.length());
        }

        sendView.setTextColor(Color.WHITE);
        // Colouring happens only when there is a current event with a non-null colour string;
        // otherwise the layout's default colours stay, except the white send text.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            String colorString = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
            if (colorString != null) {
                setStatusBarColor(colorString);
                //convert a hex format for color to int
                int colorInt = CommonUtils.parseColor(colorString);

                //the header background is expected to be a GradientDrawable
                GradientDrawable drawable = (GradientDrawable) header.getBackground();

                // A layout without a header background yields null and is skipped; setColor
                // changes the drawable in place before it is set back on the header.
                if (drawable != null) {
                    drawable.setColor(colorInt);
                    header.setBackground(drawable);
                }

                sendView.setBackgroundColor(colorInt);
            }
        }

        // Hands the parent view, context and comment input to
        // CommonUtils.hideKeyboardClickingOutKeyboard.
        CommonUtils.hideKeyboardClickingOutKeyboard(parentView, context, commentInput);

        // Each case sets all five stars explicitly, so no earlier state remains; e.g. starRating 3
        // selects stars one to three and clears four and five, while 0 or 6 clears all.
        switch (starRating) {
            case 1 : oneStar.setSelected(true);
                twoStar.setSelected(false);
                threeStar.setSelected(false);
                fourStar.setSelected(false);
                fiveStar.setSelected(false);
                break;
            case 2:
                oneStar.setSelected(true);
                twoStar.setSelected(true);
                threeStar.setSelected(false);
                fourStar.setSelected(false);
                fiveStar.setSelected(false);
                break;
            case 3:
                oneStar.setSelected(true);
                twoStar.setSelected(true);
                threeStar.setSelected(true);
                fourStar.setSelected(false);
                fiveStar.setSelected(false);
                break;
            case 4:
                oneStar.setSelected(true);
                twoStar.setSelected(true);
                threeStar.setSelected(true);
                fourStar.setSelected(true);
                fiveStar.setSelected(false);
                break;
            case 5:
                oneStar.setSelected(true);
                twoStar.setSelected(true);
                threeStar.setSelected(true);
                fourStar.setSelected(true);
                fiveStar.setSelected(true);
                break;
            default:
                oneStar.setSelected(false);
                twoStar.setSelected(false);
                threeStar.setSelected(false);
                fourStar.setSelected(false);
                fiveStar.setSelected(false);
                break;
        }
    }

    /**
     * The scheme is parsed to an int and turned into the status bar colour by
     * CommonUtils.getStatusBarColor, only on Lollipop and later where the window call exists.
     */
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
            // Trimming turns "  hi " into "hi"; an empty result is still passed to the callback.
            String commentText = commentInput.getText().toString().trim();
            // A null callback still lets the dialog dismiss.
            if (callback != null) {
                callback.onSuccessDismiss(commentText);
            }

            dismiss();
        }
    }

    /**
     * Closing dismisses without calling the callback, so the caller receives no text.
     */
    private class CloseDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Called only from the send button with the trimmed input, which may be empty.
     */
    public interface OnDismissCallback {
        void onSuccessDismiss(String comment);
    }
}
