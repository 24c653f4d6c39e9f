/*
 * Live poll dialog callbacks for a single question, its answers, and the votes grouped under
 * string keys.
 */
package com.selnovo.views;

import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.HashMap;
import java.util.List;

public interface IEventLivePollingDialogView {
    void updateQuestion(PollQuestion question);

    void updateAnswers(List<PollAnswer> answers);

    /**
     * Each string key holds a list of PollVote entries.
     */
    void updateVotes(HashMap<String, List<PollVote>> answerVotes);
}
