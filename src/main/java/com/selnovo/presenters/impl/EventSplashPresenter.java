/*
 * Copies the current event from the shared EventDataWrapper into AppSingleton while the splash
 * screen is visible: onResume registers this presenter as a configuration observer and onPause
 * removes it.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventSplashPresenter;
import com.selnovo.singletons.AppSingleton;

public class EventSplashPresenter implements
        IConfigurationEventObserver
        , IEventSplashPresenter {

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
        // Null events are skipped; otherwise the event and its event id, stored as the event name,
        // are saved.
        if (event != null) {
            AppSingleton.getInstance().setCurrentEvent(event);
            AppSingleton.getInstance().setEventName(event.getEventId());
        }
    }
}
