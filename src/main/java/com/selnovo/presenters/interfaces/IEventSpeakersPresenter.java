/*
 * Declares speaker presenter calls to load a speaker by id and release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventSpeakersPresenter {

    void getData(String speakerId);

    void release();
}
