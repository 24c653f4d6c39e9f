/*
 * Callbacks for the indoor map details screen: it shows an IndoorMap as a PDF, takes a colour, and
 * receives poll questions, answers and votes.
 */
package com.selnovo.views;

import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventIndoorMapsDetailsView {
    /**
     * Takes the IndoorMap object itself, not a path or URL string.
     */
    void showPdfFile(IndoorMap data);

    void applyColourScheme(String colourScheme);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);
}
