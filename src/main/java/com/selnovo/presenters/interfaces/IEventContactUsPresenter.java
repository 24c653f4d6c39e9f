/*
 * Declares contact-us presenter calls to load data for an event id and release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventContactUsPresenter {
    void getData(String eventId);

    void release();
}
