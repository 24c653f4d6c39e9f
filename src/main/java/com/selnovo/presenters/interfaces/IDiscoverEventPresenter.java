/*
 * Declares the discover-event presenter: load, filter by title, get access by event and user id,
 * release.
 */
package com.selnovo.presenters.interfaces;

public interface IDiscoverEventPresenter {
    void release();

    void getData();

    void filterData(String title);

    void getAccess(String eventId, String userId);
}
