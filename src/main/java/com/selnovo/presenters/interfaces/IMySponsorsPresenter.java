/*
 * Declares my sponsors presenter calls to load, search text and release.
 */
package com.selnovo.presenters.interfaces;

public interface IMySponsorsPresenter {
    void getData();

    void release();

    void searchData(String searchText);
}
