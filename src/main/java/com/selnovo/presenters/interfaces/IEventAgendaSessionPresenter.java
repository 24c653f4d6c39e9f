/*
 * Declares the agenda session presenter: load a session by id, check in or out, handle breakout
 * sessions, add to calendar, show live polls, and expose the session and its attendees.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Session;

import java.util.List;

public interface IEventAgendaSessionPresenter {
    void getData(String sessionId);

    void release();

    void addSessionToCalendar();

    int countConflictBreakoutCurrSession();

    void checkInSession();

    void checkOutSession();

    void checkInBreakoutSession();

    List<Attendee> getAttendeesOfSession();

    Session getSession();

    void showLivePollDialog();
}
