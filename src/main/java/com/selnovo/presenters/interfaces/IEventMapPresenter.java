/*
 * Declares event map presenter calls to load, search by a query and release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventMapPresenter {
    void getData();

    void release();

    void searchData(String query);
}
