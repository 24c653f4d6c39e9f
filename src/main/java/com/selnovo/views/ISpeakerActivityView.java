package com.selnovo.views;

import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Speaker;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * View Interface for the speaker activity
 */
public interface ISpeakerActivityView {

    /**
     * Send speaker data to the activity.
     *
     * @param speaker object instance of speaker type
     */
    void setSpeakerData(Speaker speaker);

    /**
     * Send speaker session of interest
     *
     * @param sessionList sessions of the speaker
     */
    void setSpeakerSession(List<Session> sessionList);

    /**
     * Apply defined color scheming from chosen event.
     *
     * @param colour colour scheme of the event
     */
    void applyColourScheme(String colour);

    /**
     * Poll questions arrive as a plain HashMap keyed by String.
     */
    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> listofQuestions);

    /**
     * Poll answers arrive as a plain HashMap keyed by String.
     */
    void notifyPollAnswersOfView(HashMap<String, PollAnswer> listofAnswers);

    /**
     * Votes use a ConcurrentHashMap, so iterating it while another thread updates it never throws
     * ConcurrentModificationException.
     */
    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> listofVotes);
}
