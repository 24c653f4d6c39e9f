package com.selnovo.presenters.interfaces;

/**
 * No conversation id, unlike IEventMessageViewPresenter.getData.
 */
public interface IEventMessagePresenter {
    /**
     * Method to pull data and set to the fragment using some specific method.
     */
    void getData();

    /**
     * Method enables the performer to release unnecessary data from it.
     */
    void release();
}
