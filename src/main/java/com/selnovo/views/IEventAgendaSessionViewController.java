/*
 * A session screen contract that works in both directions: the implementer receives the session,
 * its attendees, a colour and poll data, and it also hands back its current Session and attendee
 * list through getters.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventAgendaSessionViewController {
    Context getContext();

    void setSessionData(Session session);

    void applyColorScheme(String color);

    void setAttendees(List<Attendee> attendeesOfSession);

    /**
     * One boolean switches the checked view between edit and non-edit state.
     */
    void setCheckedView(boolean isEdit);

    /**
     * The read side of the attendee list that setAttendees writes; the interface does not say
     * whether the same list comes back.
     */
    List<Attendee> getAttendeesOfSession();

    Session getSessionData();

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);
}
