/*
 * Declares the loyalty presenter: load data given current points, load QR codes, release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventLoyaltyPresenter {

    void getdata(long currentPoints);

    void getQrCodes();

    void release();
}
