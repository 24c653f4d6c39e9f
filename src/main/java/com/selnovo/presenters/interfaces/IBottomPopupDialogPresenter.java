/*
 * Declares start and stop hooks for the bottom popup dialog's presenter.
 */
package com.selnovo.presenters.interfaces;

public interface IBottomPopupDialogPresenter {
    void onStart();

    void onStop();
}
