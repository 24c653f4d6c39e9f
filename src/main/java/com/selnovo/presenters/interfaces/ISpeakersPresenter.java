/*
 * Declares speakers presenter calls to load, search text and release.
 */
package com.selnovo.presenters.interfaces;

public interface ISpeakersPresenter {
    void getData();

    void release();

    void searchData(String searchText);

}
