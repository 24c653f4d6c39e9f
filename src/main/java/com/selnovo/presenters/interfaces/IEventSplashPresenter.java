/*
 * Declares resume and pause hooks for the event splash presenter.
 */
package com.selnovo.presenters.interfaces;

public interface IEventSplashPresenter {
    void onResume();

    void onPause();
}
