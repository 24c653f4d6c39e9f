/*
 * Declares reward presenter calls to load data and release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventRewardPresenter {
    void getdata();

    void release();
}
