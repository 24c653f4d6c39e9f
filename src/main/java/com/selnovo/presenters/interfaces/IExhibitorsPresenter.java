/*
 * Declares exhibitor list presenter calls to load, search text and release.
 */
package com.selnovo.presenters.interfaces;

public interface IExhibitorsPresenter {
    void getData();

    void release();

    void searchData(String searchText);
}
