package com.selnovo.presenters.interfaces;

/**
 * interface for the Filter presenter class
 */
public interface IFilterPresenter {
    /**
     * Lifecycle-named methods; no call order is enforced here.
     */
    void onResume();

    void onPause();
}
