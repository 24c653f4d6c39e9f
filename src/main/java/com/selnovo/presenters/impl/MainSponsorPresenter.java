/*
 * Mirrors event configuration updates into AppSingleton and the sponsor screen's colours while
 * that screen is resumed. Registration happens in onResume and removal in onPause. A non-null
 * event is stored as the current event, its id is saved as the event name, and the view applies
 * its colour scheme; a null event changes nothing.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IMainSponsorPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.ISponsorView;

public class MainSponsorPresenter implements IConfigurationEventObserver,IMainSponsorPresenter {

    private ISponsorView view;
    public MainSponsorPresenter(ISponsorView view){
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
        if (event != null) {
            AppSingleton.getInstance().setCurrentEvent(event);
            AppSingleton.getInstance().setEventName(event.getEventId());
            this.view.applyColorScheme(event.getColourScheme());
        }
    }
}
