/*
 * Callback for the attendee list, registered through IEventDataObservable.addAttendeesObserver.
 */
package com.selnovo.observers;

import com.selnovo.models.db.Attendee;

import java.util.List;

public interface IAttendeesObserver {

    void notifyUpdate(List<Attendee> attendees);
}
