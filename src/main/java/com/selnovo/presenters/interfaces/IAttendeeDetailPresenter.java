package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Attendee;

/**
 * Single abstract method, so it can be given as a lambda at Java 8 language level or above.
 */
public interface IAttendeeDetailPresenter {
    /**
     * It will post the attendee details to the activity
     */
    void didReceivedAttendeeDetail(Attendee attendee);
}
