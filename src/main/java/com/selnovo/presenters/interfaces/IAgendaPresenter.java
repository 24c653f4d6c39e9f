/*
 * Declares agenda presenter calls to load data, search by a query string and release.
 */
package com.selnovo.presenters.interfaces;

public interface IAgendaPresenter {
    void getData();

    void release();

    void getSearchResult(String query);
}
