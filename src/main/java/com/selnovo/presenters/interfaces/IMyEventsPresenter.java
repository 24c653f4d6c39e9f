/*
 * Declares my events presenter calls to load data and filter by a key.
 */
package com.selnovo.presenters.interfaces;

public interface IMyEventsPresenter {
    void getData();

    void filterData(String strSearchKey);
}
