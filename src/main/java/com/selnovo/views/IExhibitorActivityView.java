/*
 * Callbacks for the exhibitor detail screen: it receives an Exhibitor, its documents, a colour and
 * poll data, opens PDF or media files by URL, and supplies a Context.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Document;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IExhibitorActivityView {
    void setData(Exhibitor exhibitor);

    void setDocumentsData(List<Document> documents);

    void showPdfFile(String url);

    /**
     * Takes only a URL string, unlike the session details view's showMediaFile, which takes a file
     * wrapper and a Document.
     */
    void showMediaFile(String url);

    void applyColourScheme(String colourScheme);

    Context getContext();

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);
}
