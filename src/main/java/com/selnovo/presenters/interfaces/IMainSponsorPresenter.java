/*
 * Declares resume and pause hooks for the main sponsor presenter.
 */
package com.selnovo.presenters.interfaces;

public interface IMainSponsorPresenter {
    void onResume();

    void onPause();
}
