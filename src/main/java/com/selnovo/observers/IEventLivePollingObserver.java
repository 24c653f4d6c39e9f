/*
 * Live polling callback with three methods, one each for questions, votes and answers. Answers
 * arrive in a LinkedHashMap, so iterating over them follows insertion order.
 */
package com.selnovo.observers;

import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventLivePollingObserver {

    void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestions);

    void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVotes);

    void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswers);

}
