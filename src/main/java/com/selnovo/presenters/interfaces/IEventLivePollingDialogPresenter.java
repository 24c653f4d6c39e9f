/*
 * Declares the live polling dialog presenter: start and stop hooks, submit a poll vote, and expose
 * the current live poll.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.LivePolling;
import com.selnovo.models.db.PollVote;

public interface IEventLivePollingDialogPresenter {
    void onStart();

    void onStop();

    void answerTheQuestion(PollVote answerIdForServer);

    LivePolling getLivePolling();
}
