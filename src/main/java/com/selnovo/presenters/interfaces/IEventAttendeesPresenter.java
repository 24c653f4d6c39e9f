/*
 * Declares resume and pause hooks for the event attendees presenter.
 */
package com.selnovo.presenters.interfaces;

public interface IEventAttendeesPresenter {
    void onResume();

    void onPause();
}
