package com.selnovo.presenters.interfaces;

/**
 * Spelled getdata, not getData as in most presenters here. A class implementing both needs both
 * methods.
 */
public interface IEventHistoryPresenter {

    /**
     * Method to pull data and set to the fragment using some specific method.
     */
    void getdata();

    /**
     * Method enables the performer to release unnecessary data from it.
     */
    void release();
}
