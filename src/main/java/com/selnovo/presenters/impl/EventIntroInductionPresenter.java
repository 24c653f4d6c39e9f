/*
 * Shows the intro induction screen from the event configuration. getData registers for updates and
 * shows a progress dialog. Each non-null Event pushed to notifyUpdate is stored, its colour scheme
 * applied, the view filled and the dialog dismissed.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventIntroInductionPresenter;
import com.selnovo.views.IEventIntroInductionView;

public class EventIntroInductionPresenter implements IConfigurationEventObserver, IEventIntroInductionPresenter {
    private IEventIntroInductionView view;
    private Event event;

    public EventIntroInductionPresenter(IEventIntroInductionView view) {
        this.view = view;
    }

    /**
     * onResume and onPause tie the registration to the screen's visible lifetime.
     */
    @Override
    public void onResume() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
    }

    @Override
    public void onPause() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
    }

    @Override
    public void getData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        view.showProgressDialog();
    }

    @Override
    public void notifyUpdate(Event data) {
        // A null event is ignored and leaves the dialog showing.
        if (data != null) {
            event = data;
            view.applyColorScheme(event.getColourScheme());
            view.updateData(event);
            view.dismissProgressDialog();
        }
    }
}
