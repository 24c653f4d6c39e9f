/*
 * Keeps the attendees screen's colours in step with the event configuration: it observes
 * EventDataWrapper only between onResume and onPause and applies each event's colour scheme to the
 * view.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventAttendeesPresenter;
import com.selnovo.views.IEventAttendeesView;

public class EventAttendeesPresenter implements IConfigurationEventObserver, IEventAttendeesPresenter {

    private IEventAttendeesView view;

    public EventAttendeesPresenter(IEventAttendeesView view) {
        this.view = view;
    }

    @Override
    public void onResume() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
    }

    @Override
    public void onPause() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
    }

    @Override
    public void notifyUpdate(Event event) {
        // A null event is ignored, leaving the current colours.
        if (event != null)
            view.applyColorScheme(event.getColourScheme());
    }
}
