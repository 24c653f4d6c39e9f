/*
 * Shows one live poll question, either as a list of choices to vote on or as result bars with
 * percentages, depending on the LivePollingType it is built with. A presenter created in the
 * constructor owns the LivePolling data and is started and stopped with the dialog. The presenter
 * calls back through the view interface to update the question, answers or votes, and each of
 * these updates is posted to the UI thread. Choosing an answer records the vote locally, hands it
 * to the presenter, switches to result mode and rebuilds the list, so the user sees the results at
 * once. The header and status bar take the current event's colour scheme.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.adapters.EventLivePollingAnswersAdapter;
import com.selnovo.adapters.EventLivePollingVotesAdapter;
import com.selnovo.listeners.OnQuestionCheckedListener;
import com.selnovo.models.LivePolling;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.temp.LivePollingAnswer;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventLivePollingDialogPresenter;
import com.selnovo.presenters.interfaces.IEventLivePollingDialogPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventLivePollingDialogView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventLivePollingDialog extends Dialog implements IEventLivePollingDialogView {

    private IEventLivePollingDialogPresenter presenter;
    private LivePollingType livePollingType;
    private TextView title;
    private ListView listView;
    private EventLivePollingAnswersAdapter livePollingAnswersAdapter;
    private EventLivePollingVotesAdapter livePollingVotesAdapter;
    private Context context;
    private View headerBox;
    private TextView dialogTitle;
    private View close;
    private String eventColor;

    /**
     * Reads the current event's colour here, so AppSingleton must already hold an event. The
     * livePolling must also have a question to show, because it is logged straight away.
     */
    public EventLivePollingDialog(Context context,
                                  LivePollingType livePollingType, LivePolling livePolling) {
        super(context, R.style.AlertDialogTheme);
        Log.i("Live poll", " Live pollingDialog constr : " + livePolling.getQuestionsForShowing().getQuestion());
        presenter = new EventLivePollingDialogPresenter(this, livePolling, livePollingType);
        this.livePollingType = livePollingType;
        this.context = context;
        eventColor = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_live_polling_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        initViews();
        init();
        setListeners();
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

    private void initViews() {
        headerBox = findViewById(R.id.header_box);
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_view);
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        close = findViewById(R.id.close);
    }

    private void setListeners() {
        close.setOnClickListener(new CloseClickListener());
    }

    /**
     * Runs on creation and again after a vote, and the mode decides which adapter is attached.
     * QUESTION vibrates for 500 ms and lists the choices; ANSWER lists the computed results.
     * Running it again sets a new adapter on the same list view.
     */
    private void init() {
        dialogTitle.setText(context.getString(R.string.live_polling));
        updateQuestion(presenter.getLivePolling().getQuestionsForShowing());

        if (livePollingType == LivePollingType.QUESTION) {
            try {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            livePollingAnswersAdapter = new EventLivePollingAnswersAdapter(getContext(), new QuestionCheckListener(), eventColor);
            listView.setAdapter(livePollingAnswersAdapter);
            updateAnswers(presenter.getLivePolling().getAnswersList());
        } else {
            // The maximum bar size passed to the votes adapter is the first value from
            // getSizeOfScreen minus a fixed 62.
            int maxWeight = CommonUtils.getSizeOfScreen(getContext())[0] - 62;
            livePollingVotesAdapter = new EventLivePollingVotesAdapter(getContext(), maxWeight);
            listView.setAdapter(livePollingVotesAdapter);
            livePollingVotesAdapter.updateData(getAnswers());
        }
        headerBox.setBackgroundColor(Color.parseColor(eventColor));
        setStatusBarColor(eventColor);
    }

    private void setStatusBarColor(String color){
        int parsedColor= CommonUtils.parseColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = EventLivePollingDialog.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(parsedColor));
        }
    }

    /**
     * Builds one result row per answer, in the order of the answers list, each with its rounded
     * percentage and a colour chosen by position. The colour is left unset when there is no
     * current event.
     */
    private List<LivePollingAnswer> getAnswers() {
        List<LivePollingAnswer> answers = new ArrayList<>();
        Event event= AppSingleton.getInstance().getCurrentEvent();

        for (int i = 0; i < presenter.getLivePolling().getAnswersList().size(); i++) {
            PollAnswer pollAnswer = presenter.getLivePolling().getAnswersList().get(i);
            LivePollingAnswer livePollingAnswer = new LivePollingAnswer();
            livePollingAnswer.setText(pollAnswer.getAnswer());

            livePollingAnswer.setProgress(getProgressByAnswer(pollAnswer));
            if(event!=null){
                livePollingAnswer.setColor(getColorById(event,i));
            }
            answers.add(livePollingAnswer);
        }
        return answers;
    }

    /**
     * Gives this answer's share of all votes on the poll, as a whole percentage. Example: 3 of 8
     * votes gives 100.0/8 = 12.5, times 3 = 37.5, which rounds to 38. An answer with no entry in
     * the map gets 0. Each answer is rounded on its own, so three answers with one vote each show
     * 33 each and the rows add up to 99.
     */
    private int getProgressByAnswer(PollAnswer answer) {
        int result;

        // The map from getVotesByQuestion is looked up by poll answer id, and each entry holds the
        // votes for that answer.
        List<PollVote> votes = presenter.getLivePolling().getVotesByQuestion().get(answer.getPollAnswerId());
        if (votes == null) {
            result = 0;
        } else {
            double percentageOfVote = 100.0/ getAllVotes();
            result = (int) Math.round(votes.size() * percentageOfVote);

        }
        return result;
    }

    /**
     * Adds up the list sizes for every key, skipping null lists, to get the total number of votes
     * across all answers. The total can only be zero when every list is empty; then 0 * Infinity
     * is NaN and Math.round turns it into 0.
     */
    private int getAllVotes() {
        int result=0;
        Iterator iterator = presenter.getLivePolling().getVotesByQuestion().keySet().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            List<PollVote> votes=  presenter.getLivePolling().getVotesByQuestion().get(id);
            if(votes!=null){
                result+=votes.size();
            }
        }
        return result;
    }

    /**
     * Positions 0 to 5 use the event's six poll colours. Any later position, or a colour left
     * null, falls back to the event's colour scheme; for example, the seventh answer (index 6)
     * gets the scheme colour.
     */
    private String getColorById(Event event,int i){
        String result;
        switch (i){
            case 0:result=event.getPollColour1();break;
            case 1:result=event.getPollColour2();break;
            case 2:result=event.getPollColour3();break;
            case 3:result=event.getPollColour4();break;
            case 4:result=event.getPollColour5();break;
            case 5:result=event.getPollColour6();break;
            default:result=event.getColourScheme();break;
        }
        if(result==null){
            result=event.getColourScheme();
        }
        return result;

    }

    /**
     * Each view callback posts its work to the UI thread before touching any widget.
     */
    @Override
    public void updateQuestion(final PollQuestion question) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                title.setText(question.getQuestion());
            }
        });
    }

    @Override
    public void updateAnswers(final List<PollAnswer> answers) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (livePollingAnswersAdapter != null) {
                    livePollingAnswersAdapter.updateData(answers);
                }
            }
        });
    }

    /**
     * Rebuilds the rows from the presenter's LivePolling through getAnswers. It only has an effect
     * once the votes adapter exists, which happens in result mode.
     */
    @Override
    public void updateVotes(final HashMap<String, List<PollVote>> votes) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (livePollingVotesAdapter != null) {
                    livePollingVotesAdapter.updateData(getAnswers());
                }
            }
        });
    }

    /**
     * Handles a chosen answer. It adds the user's vote to the local map before sending it, so the
     * results drawn by init already include this vote.
     */
    private class QuestionCheckListener implements OnQuestionCheckedListener {

        @Override
        public void onChecked(PollAnswer answer) {

            // The mode is switched first so that the following init builds the results view and
            // does not vibrate again.
            livePollingType = LivePollingType.ANSWER;
            List<PollVote> votesByQuestion = presenter.getLivePolling().getVotesByQuestion().get(answer.getPollAnswerId());
            PollVote vote = new PollVote();
            vote.setUserId(new AuthPreferences(context).getUserId());
            vote.setAnswerId(answer.getPollAnswerId());
            vote.setQuestionId(answer.getPollQuestionId());
            // The first vote for an answer creates a new list stored under the answer id; later
            // votes are appended to the existing list.
            if (votesByQuestion == null) {
                votesByQuestion = new ArrayList<>();
                votesByQuestion.add(vote);
                presenter.getLivePolling().getVotesByQuestion().put(answer.getPollAnswerId(), votesByQuestion);
            } else {
                votesByQuestion.add(vote);
            }

            presenter.answerTheQuestion(vote);
            init();
            // Analytics failures are caught and printed, so the vote and the results view are not
            // affected.
            try {
                MixpanelAPI mixpanel =
                        MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_project_token));
                mixpanel.track(context.getString(R.string.live_poll_answered));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                Bundle bundle = new Bundle();
                bundle.putString("APP_ID", "YOUR_APP_ID");
                bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                mFirebaseAnalytics.logEvent(context.getString(R.string.live_poll_answered), bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CloseClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }


    public enum LivePollingType {
        ANSWER, QUESTION
    }
}
