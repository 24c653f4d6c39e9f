/*
 * Presenter for the interests view. getData hands a GetDataRunnable to the application's shared
 * executor, so its work runs off the caller's thread; the view reference is kept for that task.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.presenters.interfaces.IEventInterestsPresenter;
import com.selnovo.views.IEventInterestsView;

public class EventInterestsPresenter implements IEventInterestsPresenter {
    private IEventInterestsView view;

    public EventInterestsPresenter(IEventInterestsView view) {
        this.view = view;
    }

    @Override
    public void getData() {
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }


    //---------------------------------------------------//
    //----------------Threads Implemented----------------//
    //---------------------------------------------------//
    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {

        }


    }
}
