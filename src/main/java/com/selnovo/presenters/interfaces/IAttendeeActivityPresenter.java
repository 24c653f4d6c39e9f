/*
 * Declares the attendee screen presenter: load by id, return the loaded attendee, swap contacts
 * and release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Attendee;

public interface IAttendeeActivityPresenter {
    void getData(String attendeeId);

    Attendee getAttendee();

    void contactSwap(String attendeeId);

    void release();
}
