/*
 * Declares my exhibitors presenter calls to load, search text and release.
 */
package com.selnovo.presenters.interfaces;

public interface IMyExhibitorPresenter {
    void getData();

    void release();

    void searchData(String searchText);
}
