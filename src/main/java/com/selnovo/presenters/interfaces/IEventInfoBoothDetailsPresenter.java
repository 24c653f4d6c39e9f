/*
 * Declares the info booth details presenter: load by id, download a document URL, release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventInfoBoothDetailsPresenter {
    void getData(String infoBoothId);

    void release();

    void downloadDocument(String docUrl);
}
