/*
 * Declares the event main presenter: load data and pages, mark an attendee checked in, handle a
 * live poll, and three separate teardown calls.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.LivePolling;

public interface IEventMainPresenter {
    void getData();

    void getPages();

    void setCheckedIn(String attendeeId);

    void release();

    void releaseEventData();

    void dialogQueId(LivePolling livePolling);

    void destroy();
}
