/*
 * Declares resume and pause hooks for the main exhibitor presenter.
 */
package com.selnovo.presenters.interfaces;

public interface IMainExhibitorPresenter {
    void onResume();

    void onPause();
}
