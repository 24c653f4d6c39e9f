/*
 * Runs as the shared base for the app's screens, doing two jobs: it reports session duration to
 * Mixpanel and Firebase Analytics as the app goes to the background or a screen is destroyed, and
 * it drives the live-poll dialog. The notifyPollQuestions, notifyPollAnswers and notifyPollVotes
 * callbacks refill the local question, answer and vote maps and ask LivePollingHelper for a poll
 * to show. checkLivePolling then decides whether the user must be checked against the poll
 * session's attendees, loading sessions from Firebase on first use, before showLivePolling opens
 * the dialog on the UI thread. requestForNext then works through any queued live questions in the
 * same way.
 */
package com.selnovo.activities.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.dialogs.AcknowledgementDialog;
import com.selnovo.dialogs.EventLivePollingDialog;
import com.selnovo.helpers.LivePollingHelper;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.LivePolling;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.LivePollDialogInterface;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.AppUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity should be used to put some common logic to the
 * future application activities, which will make all application logic better
 * structured and makes easly changing their behavior.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
    private static final String TAG = "AppBaseActivity";
    /**
     * Full-screen translucent dialog reused by showProgressView and dismissProgressView, so both
     * methods act on the same window.
     */
    private Dialog alerter;
    private String userId;
    /**
     * Latest answers pushed by notifyPollAnswers; it is cleared and refilled on each push, never
     * merged.
     */
    private LinkedHashMap<String, PollAnswer> answers;
    /**
     * Latest questions pushed by notifyPollQuestions; the whole set is replaced on each push.
     */
    private ConcurrentHashMap<String, PollQuestion> questions;
    /**
     * Sessions loaded once from Firebase by GetSessionRunnable; while this map is empty,
     * checkLivePolling fetches sessions first and only then decides how to show a poll.
     */
    private ConcurrentHashMap<String, Session> sessions;
    /**
     * Stays null until the first notifyPollVotes call creates it, so earlier helper calls receive
     * null for votes.
     */
    private ConcurrentHashMap<String, PollVote> votes;
    /**
     * Both fields are assigned together each time a question dialog opens. currLivePolling selects
     * the helper overload in notifyPollQuestions, while currLivePoll is the poll whose question id
     * showLivePolling compares against.
     */
    private LivePolling currLivePolling,currLivePoll;
    /**
     * The poll dialog currently open, if any; showLivePolling dismisses it and builds a new one
     * rather than updating it in place.
     */
    private EventLivePollingDialog dialog;
    /**
     * Queue of questions whose status is LIVE and display is QUESTION, rebuilt on each
     * notifyPollQuestions call; requestForNext drains it one question at a time.
     */
    private ConcurrentHashMap<String, PollQuestion> tempQuestions;
    private AcknowledgementDialog alert;
    /**
     * Starts true and is set to false whenever a poll dialog is created; this class never sets it
     * back to true, so showAlert shows nothing once a poll dialog has opened here.
     */
    private boolean isFinished=true;
    private LivePollDialogInterface livePollDialogInterface;


    /**
     * Implement collapsing logic to activities in this method - that
     * are relative to this activity onCreate event or don't proper to implement
     * this logic to the activity`s source code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here so that showProgressView can show the same dialog repeatedly without
        // building a new window each time.
        alerter = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        answers=new LinkedHashMap<>();
        questions=new ConcurrentHashMap<>();
        sessions=new ConcurrentHashMap<>();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only reports when the whole app has gone to the background, so moving between the app's
        // own screens is not counted as a session end.
        if (AppUtils.isAppIsInBackground(this)) {
            AppUtils.appStatus= AppUtils.APP_STATUS.PAUSED;
            Date currentTime=new Date();
            // Seconds since AppUtils.startTime, the moment the app was last brought back from
            // PAUSED in onResume.
            long difference=AppUtils.getDifferenceInSeconds(AppUtils.startTime,currentTime);
            MixpanelAPI mixpanel =MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
            try {
                JSONObject props = new JSONObject();
                if (AppSingleton.getInstance().getCurrentEvent()!=null)
                {
                    // The duration key holds the current event's id, so each event gets its own
                    // property; without a current event the session-ended event is still sent,
                    // just with no duration.
                    props.put("X97KD1NJGR_"+AppSingleton.getInstance().getCurrentEvent().getEventId()+"_duration", difference);
                }
                mixpanel.track(getString(R.string.session_ended), props);
            } catch (JSONException e) {
                Log.e("MYAPP", "Unable to add properties to JSONObject", e);
            }
            // Sends the same session-ended event and duration key to Firebase Analytics, with the
            // value stored as a long in a Bundle.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            if (AppSingleton.getInstance().getCurrentEvent()!=null)
            {
                params.putLong("X97KD1NJGR_" + AppSingleton.getInstance().getCurrentEvent().getEventId() + "_duration",difference);
            }
            mFirebaseAnalytics.logEvent(getString(R.string.session_ended), params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the clock only when coming back from the background; resuming after moving
        // between screens keeps the original start time, so durations span the whole visit.
        if (AppUtils.appStatus==AppUtils.APP_STATUS.PAUSED)
        {
            AppUtils.startTime=new Date();
        }
        AppUtils.appStatus= AppUtils.APP_STATUS.OPENED;
    }

    @Override
    protected void onDestroy() {
        // Unlike onPause, this reports a session end on every destroy, whether or not the app is
        // in the background.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,getString(R.string.mixpanel_project_token));
        try {
            Date endTime=new Date();
            // Duration is measured from the same shared AppUtils.startTime that onPause uses.
            long difference=AppUtils.getDifferenceInSeconds(AppUtils.startTime,endTime);
            JSONObject props = new JSONObject();
            if (AppSingleton.getInstance().getCurrentEvent()!=null)
            {
                props.put("X97KD1NJGR_" + AppSingleton.getInstance().getCurrentEvent().getEventId() + "_duration", difference);
            }
            mixpanel.track(getString(R.string.session_ended), props);
        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Date endTime=new Date();
        // Recomputed from a fresh Date, so the Firebase value can differ from the Mixpanel value
        // by the time taken in between.
        long difference=AppUtils.getDifferenceInSeconds(AppUtils.startTime,endTime);
        Bundle params = new Bundle();
        if (AppSingleton.getInstance().getCurrentEvent()!=null)
        {
            params.putLong("X97KD1NJGR_" + AppSingleton.getInstance().getCurrentEvent().getEventId() + "_duration", difference);
        }
        mFirebaseAnalytics.logEvent(getString(R.string.session_ended), params);
        // The base class is destroyed only after both reports are sent, since they still use this
        // activity as their Context.
        super.onDestroy();
    }


    /**
     * Called with the filtered questions each time they change. Both branches rebuild the
     * tempQuestions queue from the LIVE/QUESTION entries and pass any poll the helper returns to
     * checkLivePolling. If nothing is found and a background notification pointed at one of these
     * questions, a not-available alert follows.
     */
    public void notifyPollQuestions(HashMap<String, PollQuestion> questionsFiltered) {
        LivePolling livePolling = null;
        userId = new AuthPreferences(this).getUserId();
        // If the map had entries, removeAll empties it and returns true; if it was empty, size is
        // 0; so either way the map ends up holding exactly the new questions.
        if (questions.keySet().removeAll(questions.keySet()) || questions.size() == 0) {
            questions.putAll(questionsFiltered);
        }
        // When a poll has already been shown, the helper also receives it, so the result can take
        // the poll already shown into account.
        if(currLivePolling!=null){
            tempQuestions = new ConcurrentHashMap<>();
            for (String key : questions.keySet()) {
                PollQuestion pollQuestion=questions.get(key);
                if (pollQuestion.getStatus().equalsIgnoreCase("LIVE") &&
                    pollQuestion.getDisplay().equalsIgnoreCase("QUESTION")){
                    tempQuestions.put(key,pollQuestion);
                }
            }
            // First pass over all questions; the next step then checks again using only the
            // LIVE/QUESTION queue, or all questions again if the queue is empty.
            livePolling = LivePollingHelper.checkLivePolling(votes, questions, answers, userId, currLivePolling);
            if (livePolling != null) {
                Log.d("Live poll", "notifyPollQuestionsOfView IF1: "+livePolling.getQuestionsForShowing().getQuestion());
                checkLivePolling(livePolling);

            }
            if (tempQuestions!=null&&!tempQuestions.isEmpty()){
                livePolling = LivePollingHelper.checkLivePolling(votes, tempQuestions, answers, userId, currLivePolling);
                if (livePolling != null) {
                    checkLivePolling(livePolling);
                }
            }else
            {
                livePolling = LivePollingHelper.checkLivePolling(votes, questions, answers, userId, currLivePolling);
                if (livePolling != null) {
                    checkLivePolling(livePolling);
                }
            }
        }else {
            // No poll shown yet: only live questions shown as questions are offered to the helper.
            tempQuestions = new ConcurrentHashMap<>();
            for (String key : questions.keySet()) {
                PollQuestion pollQuestion=questions.get(key);
                if (pollQuestion.getStatus().equalsIgnoreCase("LIVE") &&
                        pollQuestion.getDisplay().equalsIgnoreCase("QUESTION")){
                    tempQuestions.put(key,pollQuestion);
                }
            }
            livePolling = LivePollingHelper.checkLivePolling(votes, tempQuestions, answers, userId);
            if (livePolling != null) {
                // Removed from the queue so that requestForNext, which runs after the poll is
                // shown, does not offer the same question again.
                tempQuestions.remove(livePolling.getQuestionsForShowing().getPollQuestionId());
                checkLivePolling(livePolling);
            }
        }

        // Applies only when this update produced no poll, the app was opened from a background
        // notification, and that notification's poll_question_id is among the new questions.
        if (livePolling==null&&AppUtils.bNotificationData!=null&&AppUtils.bNotificationData.get("poll_question_id")!=null&&
                questionsFiltered.containsKey(AppUtils.bNotificationData.get("poll_question_id"))&&AppUtils.FromBgNotification) {
            // Cleared first so the alert is scheduled once per notification and later updates do
            // not repeat it.
            AppUtils.FromBgNotification=false;
            // The five-second wait gives other updates time to open a poll dialog; if one opens,
            // isFinished is false and showAlert does nothing. The destroyed check avoids showing a
            // dialog for a finished activity.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()){
                        showAlert();
                    }
                }
            }, 5000);

        }
    }

    /**
     * Replaces the answers and checks again, but passes on a found poll only while its question
     * status is exactly LIVE, so finished results do not reach the dialog from here.
     */
    public void notifyPollAnswers(HashMap<String, PollAnswer> answersFiltered) {
        LivePolling livePolling;
        userId = new AuthPreferences(this).getUserId();
        answers.clear();
        answers.putAll(answersFiltered);
        livePolling = LivePollingHelper.checkLivePolling(votes, questions, answers, userId);
        // Uses the helper overload without the current poll, unlike the first notifyPollQuestions
        // branch.
        if (livePolling != null && livePolling.getQuestionsForShowing().getStatus().equals("LIVE")) {
            checkLivePolling(livePolling);
        }
    }


    /**
     * Replaces the votes with the latest set and, as in notifyPollAnswers, passes on only a poll
     * whose question is LIVE.
     */
    public void notifyPollVotes( ConcurrentHashMap<String, PollVote> votesFiltered) {
        LivePolling livePolling;
        userId = new AuthPreferences(this).getUserId();
        // Created on first use, since onCreate does not set up this map.
        if (votes == null) {
            votes = new ConcurrentHashMap<>();
        }
        // Same clear-then-fill step as for questions: the condition holds whether the map had
        // entries or was empty, so the new votes always replace the old ones.
        if (votes.keySet().removeAll(votes.keySet()) || votes.size() == 0) {
            votes.putAll(votesFiltered);
            livePolling = LivePollingHelper.checkLivePolling(votes, questions, answers, userId);
            if (livePolling != null && livePolling.getQuestionsForShowing().getStatus().equals("LIVE")) {
                checkLivePolling(livePolling);
            }
        }
    }

    /**
     * Decides how to show a poll based on its session. For example, sessions A and B start at
     * "100" and C at "200"; a poll for A finds B, a different key with the same start time, so the
     * user's attendance of A is checked first. A poll for C finds no match and is shown at once.
     * With no sessions loaded yet, they are fetched first.
     */
    private void checkLivePolling(LivePolling livePolling) {
        ConcurrentHashMap<String, Session> sessionsMap = new ConcurrentHashMap<>();
        if (sessions != null && !sessions.isEmpty()) {
            for (String key : sessions.keySet()) {
                Session session = sessions.get(key);
                // Session keys are compared to the poll's session id without regard to case, and
                // so are the start-time strings.
                if (livePolling.getQuestionsForShowing().
                        getSessionId().equalsIgnoreCase(key)) {
                    for (String key1 : sessions.keySet()) {
                        Session session1 = sessions.get(key1);
                        if (session!=null&&session1!=null) {
                            if (session.getStartDateTimeUnix() != null && session1.getStartDateTimeUnix() != null) {
                                if (session.getStartDateTimeUnix().equalsIgnoreCase(session1.getStartDateTimeUnix())) {
                                    // Skips the poll's own session, so only another session with
                                    // the same start time counts as a match; break stops after the
                                    // first match found.
                                    if (!key.equalsIgnoreCase(key1)) {
                                        sessionsMap.put(key1, session1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A clash means the poll may not concern this user, so the attendee list is fetched
            // and the poll is shown only to attendees. With no clash it is shown directly and the
            // queue moves on.
            if (!sessionsMap.isEmpty()) {
                HCApplication.addTaskToExecutor(new GetSessionByIdRunnable(livePolling));
            } else {
                showLivePolling(livePolling);
                requestForNext();
            }
        } else {
            // Runs on the application executor; that task repeats this same decision once the
            // sessions arrive.
            HCApplication.addTaskToExecutor(new GetSessionRunnable(livePolling));
        }
    }

    /**
     * Works through the tempQuestions queue built by notifyPollQuestions. For each LIVE entry it
     * asks the helper for a poll, removes the returned question and passes it to checkLivePolling,
     * which can call back here. The removal makes the queue shrink on each step; ConcurrentHashMap
     * lets entries be removed while they are being iterated.
     */
    private void requestForNext() {
        if (tempQuestions.size()>0) {
            for (String key : tempQuestions.keySet()) {
                PollQuestion pollQuestion = tempQuestions.get(key);
                if (pollQuestion.getStatus().equals("LIVE")) {
                    // The helper receives the whole remaining queue, so the question it returns
                    // need not be the one at key.
                    LivePolling livePolling = LivePollingHelper.checkLivePolling(votes, tempQuestions, answers, userId);
                    if (livePolling != null) {
                        tempQuestions.remove(livePolling.getQuestionsForShowing().getPollQuestionId());
                        checkLivePolling(livePolling);
                    }
                }
            }
        }
    }

    public void showLivePolling(final LivePolling livePolling) {
        // Builds and shows the dialog on the UI thread because callers may run on executor or
        // Firebase callback threads. A null poll is ignored.
        if (livePolling != null)
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The user id is read again at run time because the posted task can run after
                    // the fields were last updated.
                    userId = new AuthPreferences(AppBaseActivity.this).getUserId();
                    if (livePollDialogInterface!=null){
                        livePollDialogInterface.showDialog();
                    }
                    //NOT FINISHED(Published)
                    if (!livePolling.getQuestionsForShowing().getStatus().equals("FINISHED")) {
                        // skip if the current user has already voted
                        HashMap<String, List<PollVote>> map = livePolling.getVotesByQuestion();
                        // Any vote by this user on any question in the poll stops the dialog;
                        // votes without a user id are skipped.
                        for (String key : livePolling.getVotesByQuestion()
                                .keySet()) {
                            for (PollVote vote:map.get(key)) {
                                String votedUserId=vote.getUserId();
                                if (votedUserId!=null&&votedUserId.equals(userId)){
                                    return;
                                }
                            }
                        }
                        // A dialog is already open: it is replaced only for a different question,
                        // so repeated updates for the same question leave the open dialog as it
                        // is.
                        if (dialog != null && dialog.isShowing()) {
                            if (dialog != null && dialog.isShowing()) {
                                try {

                                    // Relies on currLivePoll having been set when the open dialog
                                    // was created, which each dialog-creating path here does.
                                    if (!currLivePoll.getQuestionsForShowing().getPollQuestionId().equals(livePolling.getQuestionsForShowing().getPollQuestionId())) {
                                        dialog.dismiss();
                                        dialog=null;
                                        // Marks that a poll dialog has appeared, which stops later
                                        // showAlert calls.
                                        isFinished=false;
                                        dialog = new EventLivePollingDialog(AppBaseActivity.this,
                                                EventLivePollingDialog.LivePollingType.QUESTION, livePolling);
                                        currLivePoll = livePolling;
                                        currLivePolling = livePolling;
                                        // Also recorded on EventMainActivity's static field, so
                                        // the next branch can still see which question was last
                                        // shown after the dialog has closed.
                                        EventMainActivity.currLivePoll =livePolling;
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        Log.e(TAG, "run: dialog!=null");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if (EventMainActivity.currLivePoll !=null){
                            // No dialog is open, but a poll was shown before: a new dialog opens
                            // only for a different question, so a question the user has already
                            // closed is not offered again.
                            if (!EventMainActivity.currLivePoll.getQuestionsForShowing().getPollQuestionId().equals(livePolling.getQuestionsForShowing().getPollQuestionId())) {
                                try {
                                    isFinished=false;
                                    dialog = new EventLivePollingDialog(AppBaseActivity.this,
                                            EventLivePollingDialog.LivePollingType.QUESTION, livePolling);
                                    currLivePoll = livePolling;
                                    currLivePolling = livePolling;
                                    EventMainActivity.currLivePoll =livePolling;
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    Log.e(TAG, "run: currentLivePoll!=null");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // First poll of the run: the dialog opens without any comparison.
                            try {
                                isFinished=false;
                                dialog = new EventLivePollingDialog(AppBaseActivity.this,
                                        EventLivePollingDialog.LivePollingType.QUESTION, livePolling);
                                currLivePoll = livePolling;
                                currLivePolling = livePolling;
                                EventMainActivity.currLivePoll =livePolling;
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                Log.e(TAG, "run: currentLivePoll==null");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //ANSWERS
                        if (livePolling.getQuestionsForShowing().getStatus().equals("FINISHED")) {
                            // skip if the current user has already voted
                            HashMap<String, List<PollVote>> map = livePolling.getVotesByQuestion();
                            for (String key : livePolling.getVotesByQuestion()
                                    .keySet()) {
                                for (PollVote vote:map.get(key)) {
                                    String votedUserId=vote.getUserId();
                                    if (votedUserId!=null&&votedUserId.equals(userId)){
                                        return;
                                    }
                                }
                            }

                            // Results replace a dialog only while that dialog is open for the same
                            // question (ids compared without regard to case); results for other
                            // questions, or with no dialog open, are dropped.
                            if (dialog != null && dialog.isShowing() && currLivePoll.getQuestionsForShowing().getPollQuestionId().
                                    equalsIgnoreCase(livePolling.getQuestionsForShowing().getPollQuestionId())) {
                                try {
                                    Log.i("Live poll", "run:in ans dialog que: "+currLivePoll.getQuestionsForShowing().getQuestion());
                                    Log.i("Live poll", "run:in ans livePolling que: "+livePolling.getQuestionsForShowing().getQuestion());

                                    if (currLivePoll.getQuestionsForShowing().getPollQuestionId().equals(livePolling.getQuestionsForShowing().getPollQuestionId())) {
                                        Log.i("Live poll", " dialog ans if ");
                                        currLivePoll = livePolling;
                                        currLivePolling = livePolling;
                                        dialog.dismiss();
                                        dialog=null;
                                        isFinished=false;
                                        // The ANSWER type shows the finished question's results in
                                        // place of the question dialog.
                                        // EventMainActivity.currLivePoll is not changed, because
                                        // the question stays the same.
                                        dialog = new EventLivePollingDialog(AppBaseActivity.this,
                                                EventLivePollingDialog.LivePollingType.ANSWER, livePolling);
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }else{
                                        Log.i("Live poll", " dialog ans else ");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
    }

    /**
     * Shows the poll-not-available notice from the delayed notification path; its only button
     * dismisses it, and it cannot be cancelled by touching outside or pressing back.
     */
    public void showAlert() {
        if (isFinished){
            Log.e(TAG, "showAlert: called"+isFinished);
            alert = new AcknowledgementDialog(AppBaseActivity.this,
                    getString(R.string.alert),getString(R.string.livepoll_not_available));
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            // The next-action callback is left empty, so accepting is the only way the dialog
            // closes.
            alert.setCallback(new OnDialogActionCallback() {
                @Override
                public void onNextAction(String action) {

                }

                @Override
                public void onAccept() {
                    alert.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Loads all sessions once, then makes the same clash decision as checkLivePolling, so a poll
     * that arrives before sessions are known still follows the same rules.
     */
    private class GetSessionRunnable implements Runnable {
        private LivePolling livePolling;

        public GetSessionRunnable(LivePolling livePolling) {
            this.livePolling = livePolling;
        }

        @Override
        public void run() {
            FireBaseManager manager = FireBaseManager.getInstance();
            // Subscribing gives a listener on the sessions path; the callback unsubscribes after
            // the first result, so this acts as a single read.
            manager.subscribeForGetData(manager.getPathManager().getSessionsPath(),
                    new GetSessionCallback(), Session.class);
        }

        private class GetSessionCallback implements IFirebaseManager.OnItemsResultCallback<Session> {

            @Override
            public void onItemsResult(HashMap<String, Session> loadedSessions) {
                // Replaces the shared sessions map in place so that later checkLivePolling calls
                // take the non-empty path and do not fetch again.
                if (sessions == null) {
                    sessions = new ConcurrentHashMap<>();
                }
                sessions.clear();
                sessions.putAll(loadedSessions);
                FireBaseManager manager = FireBaseManager.getInstance();
                // Unsubscribed straight away, so later changes on the server do not run this
                // callback again and show polls twice.
                manager.unSubscribe(manager.getPathManager().getSessionsPath());
                ConcurrentHashMap<String, Session> sessionsMap = new ConcurrentHashMap<>();
                // Repeats the clash check from checkLivePolling against the newly loaded map; an
                // empty result from the server shows nothing and leaves sessions empty, so the
                // next poll fetches again.
                if (sessions != null && !sessions.isEmpty()) {
                    for (String key : sessions.keySet()) {
                        Session session = sessions.get(key);
                        if (livePolling.getQuestionsForShowing().
                                getSessionId().equalsIgnoreCase(key)) {
                            for (String key1 : sessions.keySet()) {
                                Session session1 = sessions.get(key1);
                                if (session!=null&&session1!=null){
                                    if (session.getStartDateTimeUnix()!=null&&session1.getStartDateTimeUnix()!=null){
                                        if (session.getStartDateTimeUnix().equalsIgnoreCase(session1.getStartDateTimeUnix())) {
                                            if (!key.equalsIgnoreCase(key1)) {
                                                sessionsMap.put(key1, session1);
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    if (!sessionsMap.isEmpty()) {
                        HCApplication.addTaskToExecutor(new GetSessionByIdRunnable(livePolling));
                    } else {
                        showLivePolling(livePolling);
                        requestForNext();
                    }
                }
            }

            @Override
            public void onFailure() {
                // On failure the poll is dropped and the queue is not advanced.
                Log.v("LivePoll", "GET SESSION IS FAILED");
            }
        }
    }

    /**
     * Checks whether the current user is among the attendees of the poll's session before showing
     * a poll whose session clashes with another.
     */
    private class GetSessionByIdRunnable implements Runnable {
        private LivePolling livePolling;
        private String sessionId;

        public GetSessionByIdRunnable(LivePolling livePolling) {
            // The session id is taken when the task is created, so the attendee path stays fixed
            // even if the poll object changes later.
            sessionId = livePolling.getQuestionsForShowing().getSessionId();
            this.livePolling = livePolling;
        }

        @Override
        public void run() {
            FireBaseManager manager = FireBaseManager.getInstance();
            // Any earlier listener on the same attendee path is removed first, so one fetch per
            // session is active at a time.
            manager.unSubscribe(manager.getPathManager().getSessionsAttendees() + sessionId);

            // The attendee path is the sessions-attendees base path with the session id appended
            // directly.
            manager.subscribeForGetItem(manager.getPathManager().getSessionsAttendees() + sessionId,
                    new GetSessionAttendeesCallback());
        }

        private class GetSessionAttendeesCallback implements IFirebaseManager.OnMapResultCallback {

            @Override
            public void onItemResult(HashMap sessionAttendees) {
                FireBaseManager manager = FireBaseManager.getInstance();
                // Removed after the first result so that this also acts as a single read.
                manager.unSubscribe(manager.getPathManager().getSessionsAttendees() + sessionId);
                if (sessionAttendees != null) {
                    userId = new AuthPreferences(AppBaseActivity.this).getUserId();
                    EventAttendeesManager.getInstance().getAttendees();
                    boolean containsid=false;
                    // Map keys are taken as user ids and compared with the current user's id
                    // without regard to case; the first match stops the loop.
                    for (String id: (Set<String>)sessionAttendees.keySet()){
                        if (userId.equalsIgnoreCase(id)){
                            containsid=true;
                            break;
                        }
                    }

                    // Non-attendees never see the poll, but in both cases the queue still moves on
                    // to the next question.
                    if (containsid){

                        showLivePolling(livePolling);
                    }
                    // Runs whether or not the poll was shown, so one poll the user does not attend
                    // cannot stop the rest of the queue.
                    requestForNext();
                } else {
                    requestForNext();
                }
            }

            @Override
            public void onFailure() {
                Log.v("Live Poll", "GET ATTENDEES OF SESSION IS FAILED");
            }
        }
    }

    /**
     * Shows the splash layout in the full-screen translucent dialog as a loading screen; the
     * destroyed check avoids showing a window for a finished activity, and any failure is only
     * logged.
     */
    public void showProgressView() {
        try {
            if (!isDestroyed()) {
                // Window features must be requested before setContentView; Android rejects them
                // once content is set, so a later call skips the request.
                if (!alerter.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
                    alerter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                alerter.setContentView(R.layout.activity_splash);
                Window dialogWindow = alerter.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    // Clears the blur flag so the screen behind is not blurred, while gravity
                    // keeps the content centred.
                    lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    dialogWindow.setAttributes(lp);
                    // Set after the attributes so the dialog fills the whole screen, not just the
                    // size of its content.
                    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }
                alerter.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog is actually showing and the activity is still alive;
     * otherwise the call does nothing.
     */
    public void dismissProgressView() {
        if (!isDestroyed() && alerter != null && alerter.isShowing()) {
            alerter.dismiss();
        }
    }
}
