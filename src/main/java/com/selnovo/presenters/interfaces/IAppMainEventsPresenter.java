/*
 * Declares the main events list presenter: load real or demo events, search, subscribe, remove,
 * resolve pair ids, log in and delete containers.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Event;

public interface IAppMainEventsPresenter {
    void release();

    void getDemoEvent();

    void getData();

    void removeEvents(final Event event);

    void subscribeAll(final Event event);

    void getEventIdFromPairId(final String pairId);

    void getAccess(String email, String password);

    void searchEvent(String query);

    /**
     * Takes an event id together with a password to check access to that event.
     */
    void checkEventSecurity(String eventId, String password);

    void deleteContainer(String containerId);
}
