/*
 * Shows one session question in a dialog with its author's title, the question text and its vote
 * count, and lets the current user like or unlike it. onCreate binds the views and attaches the
 * click listeners. It then calls init, which reads the question's votes map to set the count and
 * to decide whether the user has already voted. While the dialog is started it observes event
 * configuration updates, which recolour the header, status bar and like icon through
 * applyColorScheme. A like click updates the screen at once and hands the request to a
 * QuestionDialogCallback. The callback's LikeQuestionCallback reply is what actually changes the
 * votes map and the like state.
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
import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.SessionQuestion;
import com.selnovo.models.db.SessionQuestionVote;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;

import java.util.HashMap;

public class QuestionDialog extends Dialog implements IConfigurationEventObserver {

    private View closeView;
    private TextView questionTxt;
    private TextView likeCount;
    private View header;
    private TextView userName;

    private SessionQuestion question;
    private ImageView likeImg;
    /**
     * The current user's vote from the question's votes map, or null when the user has not liked
     * the question.
     */
    private SessionQuestionVote myVote;
    /**
     * Set only by applyColorScheme, so it stays null until the first configuration update arrives.
     */
    private String colorScheme;
    private QuestionDialogCallback callback;
    private String userId;
    /**
     * Mirrors myVote != null; it is flipped only by the LikeQuestionCallback reply, not by the
     * click itself.
     */
    private boolean isLiked;


    public QuestionDialog(Context context, SessionQuestion question, QuestionDialogCallback callback) {
        super(context, R.style.AlertDialogTheme);
        this.question = question;
        this.callback = callback;
        // Captured once and used as the key for the user's own entry in the votes map.
        userId = AppSingleton.getInstance().getProfile().getUserId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_dialog);
        // A transparent window background lets the layout's own shape show instead of the theme's
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        initListeners();
        // init must run after initViews, because it writes into the views that initViews looks up.
        init();
    }

    @Override
    protected void onStart() {
        // Registration here and removal in onStop limit configuration updates to the time the
        // dialog is started.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        super.onStop();
    }

    private void initViews() {
        likeImg = (ImageView) findViewById(R.id.like_img);
        header = findViewById(R.id.header);
        userName = (TextView) findViewById(R.id.dial_header);
        closeView = findViewById(R.id.close);
        questionTxt = (TextView) findViewById(R.id.question);
        likeCount = (TextView) findViewById(R.id.like_count);
    }

    private void initListeners() {
        closeView.setOnClickListener(new CloseDialogListener());
        likeImg.setOnClickListener(new LikeClickListener());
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

    private void init() {
        // If the author is not among the loaded attendees, or has no title, the header keeps its
        // layout text.
        Attendee user = EventAttendeesManager.getInstance().getAttendees().get(question.getUserId());
        HashMap<String, SessionQuestionVote> votes = question.getVotes();
        if (user != null) {
            if (user.getTitle() != null) {
                userName.setText(user.getTitle());
            }
        }

        questionTxt.setText(question.getQuestion());
        // The count is the number of entries in the votes map; for example, three votes show "3".
        likeCount.setText(Integer.toString(votes.size()));
        // A non-null entry under the current user's id means the user has already liked the
        // question.
        myVote = votes.get(userId);
        isLiked = myVote != null;
    }


    /**
     * The recolouring is posted through UIThread, but the colorScheme field is assigned straight
     * away. A like click can therefore use the new scheme before the posted work has run.
     */
    public void applyColorScheme(final String colourScheme) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setStatusBarColor(colourScheme);
                // A failed cast of the header background is caught and printed, so the header
                // colour and icon tint below are still applied.
                try {
                    GradientDrawable bg = (GradientDrawable) header.getBackground();
                    if (bg != null) {
                        bg.setColor(CommonUtils.parseColor(colourScheme));
                        header.setBackground(bg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                header.setBackgroundColor(CommonUtils.parseColor(colourScheme));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A liked question gets the scheme colour on its icon and an unliked one gets
                    // grey. Below Lollipop no tint is set.
                    if (isLiked) {
                        likeImg.setImageTintList(CommonUtils.getColorStateList(colourScheme));
                    } else {
                        likeImg.setImageTintList(CommonUtils.getColorStateList("#757575"));
                    }
                }

            }
        });
        this.colorScheme = colourScheme;
    }

    @Override
    public void notifyUpdate(Event newEvent) {
        if (newEvent != null) {
            applyColorScheme(newEvent.getColourScheme());
        }
    }

    /**
     * The count shown is the map size plus or minus one before the host replies. For example, with
     * 4 votes a first like shows 5 and an unlike shows 3. Below Lollipop neither the count nor the
     * tint changes here, and with no callback the click does nothing.
     */
    private class LikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!isLiked) {
                        likeCount.setText(String.format("%d", question.getVotes().size() + 1));
                        likeImg.setImageTintList(CommonUtils.getColorStateList(colorScheme));
                    } else {
                        likeCount.setText(String.format("%d", question.getVotes().size() - 1));
                        likeImg.setImageTintList(CommonUtils.getColorStateList("#757575"));
                    }
                }
                // The host receives the existing vote (null when not liked) and the requested
                // state !isLiked. Since isLiked only changes in the reply, a second click made
                // before the reply sends the same request again.
                callback.likeAction(myVote, question.getQuestionId(), !isLiked, new LikeQuestionCallback() {
                    @Override
                    public void onLiked(SessionQuestionVote vote) {
                        isLiked = true;
                        // Storing the returned vote under userId makes later counts include it;
                        // onDisLiked removes that same key.
                        question.getVotes().put(userId, vote);
                        myVote = vote;
                    }

                    @Override
                    public void onDisLiked() {
                        isLiked = false;
                        question.getVotes().remove(userId);
                        myVote = null;
                    }
                });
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
     * Implemented by the host to perform the like or unlike and then report the outcome through
     * the supplied LikeQuestionCallback.
     */
    public interface QuestionDialogCallback {
        void likeAction(SessionQuestionVote myVote, String questionId, boolean isMyVote, LikeQuestionCallback callback);
    }

    /**
     * The host's reply to a like request: onLiked passes the stored vote, and onDisLiked reports
     * its removal.
     */
    public interface LikeQuestionCallback {
        void onLiked(SessionQuestionVote vote);

        void onDisLiked();
    }
}
