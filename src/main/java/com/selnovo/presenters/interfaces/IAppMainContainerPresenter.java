/*
 * Declares the events container presenter: search, subscribe to or remove events, resolve pair
 * ids, log in, and load container or event data.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Event;

public interface IAppMainContainerPresenter {
    void release();

    void removeEvents(Event event);

    void searchEvent(String query);

    void subscribeAll(Event event);

    void getEventIdFromPairId(final String pairId);

    void getContainerById(String eventsContainerId);

    void getAccess(String email, String password);

    void getData(String eventId);
}
