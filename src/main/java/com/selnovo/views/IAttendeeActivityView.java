/*
 * Contract for an attendee detail screen: it receives an Attendee or User, a list of string ids,
 * changes to the add-contact button state, a colour scheme and poll questions, answers and votes.
 */
package com.selnovo.views;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public interface IAttendeeActivityView {

    void setAttendeeData(Attendee attendee);

    void setMyAttendee(ArrayList<String> myAttendee);

    void showAddContactButton();

    void dismissAddButton();

    /**
     * An overload of the no-argument showAddContactButton that also passes a String.
     */
    void showAddContactButton(String s);

    void setData(User user);

    void addButtonIsAdded();

    void applyColorScheme(String color);

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    /**
     * Votes arrive in a ConcurrentHashMap, while questions and answers come in plain HashMaps.
     */
    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);
}
