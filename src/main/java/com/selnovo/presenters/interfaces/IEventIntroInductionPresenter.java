/*
 * Declares the intro induction presenter: resume and pause hooks plus a data load.
 */
package com.selnovo.presenters.interfaces;

public interface IEventIntroInductionPresenter {
    void onResume();

    void onPause();

    void getData();
}
