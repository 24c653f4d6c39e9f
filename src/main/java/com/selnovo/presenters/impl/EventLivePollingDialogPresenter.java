package com.selnovo.presenters.impl;

import com.selnovo.dialogs.EventLivePollingDialog;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.LivePolling;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IEventLivePollingDialogPresenter;
import com.selnovo.views.IEventLivePollingDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Presenter of the live poll dialog. It holds the poll being shown, keeps its question, answers and
 * votes in step with the live polling data while the dialog is started, and writes the user's vote
 * to E/poll_votes. The dialog turns the votes per answer into the answer shares it shows.
 */
public class EventLivePollingDialogPresenter implements IEventLivePollingObserver, IEventLivePollingDialogPresenter {

    private IEventLivePollingDialogView view;
    private LivePolling livePolling;

    public EventLivePollingDialogPresenter(IEventLivePollingDialogView view, LivePolling livePolling,
                                           EventLivePollingDialog.LivePollingType livePollingType) {
        this.view = view;
        // The mode is kept by the dialog itself, which switches it after a vote.
        this.livePolling = livePolling;
        if (this.livePolling.getVotesByQuestion() == null) {
            this.livePolling.setVotesByQuestion(new HashMap<String, List<PollVote>>());
        }
        if (this.livePolling.getAnswersList() == null) {
            this.livePolling.setAnswersList(new ArrayList<PollAnswer>());
        }
    }

    @Override
    public void onStart() {
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    @Override
    public void onStop() {
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    /**
     * Pushes the vote under a new key of E/poll_votes.
     */
    @Override
    public void answerTheQuestion(PollVote vote) {
        if (vote != null) {
            FireBaseManager.getInstance().pushLivePollingVote(vote);
        }
    }

    @Override
    public LivePolling getLivePolling() {
        return livePolling;
    }

    private String getQuestionId() {
        PollQuestion question = livePolling.getQuestionsForShowing();
        return question != null ? question.getPollQuestionId() : null;
    }

    /**
     * A changed text or status of the shown question replaces it; other questions are ignored.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestions) {
        String questionId = getQuestionId();
        if (pollQuestions == null || questionId == null) {
            return;
        }
        PollQuestion question = pollQuestions.get(questionId);
        if (question != null) {
            if (question.getPollQuestionId() == null) {
                question.setPollQuestionId(questionId);
            }
            livePolling.setQuestionsForShowing(question);
            view.updateQuestion(question);
        }
    }

    /**
     * Keeps the answers that belong to the shown question, in the order they arrive.
     */
    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswers) {
        String questionId = getQuestionId();
        if (pollAnswers == null || questionId == null) {
            return;
        }
        List<PollAnswer> answers = new ArrayList<>();
        for (PollAnswer answer : pollAnswers.values()) {
            if (answer != null && questionId.equalsIgnoreCase(answer.getPollQuestionId())) {
                answers.add(answer);
            }
        }
        if (!answers.isEmpty()) {
            livePolling.setAnswersList(answers);
            view.updateAnswers(answers);
        }
    }

    /**
     * Regroups the votes of the shown question by answer id into the poll's vote map (in place,
     * because the dialog reads that map) and asks the dialog to redraw the shares.
     */
    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVotes) {
        String questionId = getQuestionId();
        if (pollVotes == null || questionId == null) {
            return;
        }
        HashMap<String, List<PollVote>> votesByAnswer = new HashMap<>();
        for (PollVote vote : pollVotes.values()) {
            if (vote != null && vote.getQuestionId() != null
                    && vote.getQuestionId().equalsIgnoreCase(questionId) && vote.getAnswerId() != null) {
                List<PollVote> votes = votesByAnswer.get(vote.getAnswerId());
                if (votes == null) {
                    votes = new ArrayList<>();
                    votesByAnswer.put(vote.getAnswerId(), votes);
                }
                votes.add(vote);
            }
        }
        HashMap<String, List<PollVote>> current = livePolling.getVotesByQuestion();
        current.clear();
        current.putAll(votesByAnswer);
        view.updateVotes(current);
    }
}
