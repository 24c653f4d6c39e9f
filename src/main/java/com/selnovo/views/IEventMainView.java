/*
 * Contract for the event main screen: it receives sponsors, the user Profile, attendees, pages,
 * unread counts, poll data and an AppConfig, and it supplies a Context. The colour scheme comes as
 * a whole Event rather than a string.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.net.Profile;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventMainView {
    void updateData(List<Sponsor> sponsors);

    void setUserData(Profile profile);

    Context getContext();

    void setAttendee(List<Attendee> all);

    void applyColorScheme(Event hcEvent);

    void updatePages(List<Page> pages);

    /**
     * Both unread methods take a plain int count.
     */
    void showUnreadMessages(int unread);

    void showUnreadNotifications(int unread);

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestionMap);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> pollAnswerArray);

    /**
     * Votes use a ConcurrentHashMap while questions and answers use HashMap, so implementers must
     * accept both map types.
     */
    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> pollVotesArray);

    void setConfig(AppConfig appConfig);
}
