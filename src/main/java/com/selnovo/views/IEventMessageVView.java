/*
 * Contract for a message screen: it receives message items, image URIs, a block flag, a colour and
 * poll data, shows or hides a titled progress dialog, and supplies an application Context.
 */
package com.selnovo.views;

import android.content.Context;
import android.net.Uri;

import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.temp.IMessageView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventMessageVView {
    <T extends IMessageView> void updateData(List<T> data);

    void updateImages(List<Uri> images);

    /**
     * Takes a boxed Boolean, so the language lets a caller pass null.
     */
    void setBlock(Boolean isBlocked);

    /**
     * Unlike most views here, this progress dialog takes a title string.
     */
    void showProgressDialog(String title);
    void dismissProgressDialog();

    Context getAppContext();

    void applyColorScheme(String colour);


    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);
}
