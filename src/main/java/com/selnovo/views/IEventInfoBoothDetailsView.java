/*
 * Callbacks for the info booth details screen: it receives an InfoBooth, a colour and poll data,
 * shows a PDF from a file path, and supplies a Context.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventInfoBoothDetailsView {

    /**
     * Takes a file path string, unlike the indoor map details view, which takes the map object.
     */
    void showPdfFile(String filePath);

    void applyColourScheme(String colour);
    Context getContext();

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);

    void setData(InfoBooth data);
}
