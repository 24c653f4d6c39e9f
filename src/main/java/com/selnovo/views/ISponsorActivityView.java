package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Document;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Sponsor;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface ISponsorActivityView {

    /**
     * Passes the sponsor object to the view
     * @param sponsor sponsor to show
     */
    public void setData(Sponsor sponsor);

    /**
     * List of Documents associated with the sponsor
     * @param documents documents to show
     */
    public void setDocumentsData(List<Document> documents);

    /**
     * Media files and PDFs go to separate callbacks, each given a file path.
     */
    void showMediaFile(String filePath);

    void showPdfFile(String filePath );

    public Context getContext();

    void applyColourScheme(String colour);

    /**
     * Poll data arrives the same way as in ISpeakerActivityView.
     */
    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> listofQuestions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> listofAnswers);

    /**
     * Votes come in a ConcurrentHashMap, which tolerates concurrent updates during iteration,
     * unlike the HashMaps above.
     */
    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> listofVotes);
}
