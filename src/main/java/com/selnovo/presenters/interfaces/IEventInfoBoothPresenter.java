/*
 * Declares info booth list presenter calls to load, search by a query and release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventInfoBoothPresenter {
    void getData();

    void release();

    void searchData(String query);
}
