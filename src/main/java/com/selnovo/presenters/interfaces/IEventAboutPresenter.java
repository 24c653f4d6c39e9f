/*
 * Declares the event about presenter: load data, add the event to a calendar, release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventAboutPresenter {
    void getData();

    void addEventToCalendar();

    void release();
}
