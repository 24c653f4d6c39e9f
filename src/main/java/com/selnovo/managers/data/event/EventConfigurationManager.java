/*
 * Holds the current event configuration, taken from a single-item Firebase subscription on the
 * event configuration path, and pushes it to observers. start and stop open or close that
 * subscription depending on the status. subscribe registers an observer and sends it the held
 * event, falling back to AppSingleton's current event when none is held. Each non-null result
 * overwrites the event, gets the current event name as its id, and is sent to every observer.
 */
package com.selnovo.managers.data.event;

import android.util.Log;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IEventDataObserver;
import com.selnovo.singletons.AppSingleton;

import java.util.ArrayList;
import java.util.List;

public class EventConfigurationManager implements IEventDataManager {

    private static final String TAG = "EventConfigurationManag";
    private static EventConfigurationManager sInstance;
    private List<IEventDataObserver> observers = new ArrayList<>();
    private Status status;
    private Event event;

    private EventConfigurationManager() {

    }

    public static EventConfigurationManager getInstance() {
        if (sInstance == null)
            sInstance = new EventConfigurationManager();
        return sInstance;
    }

    @Override
    public void start() {
        if (status != Status.WORKING)
            startListening();
    }

    private void startListening() {
        status = Status.WORKING;
        Log.v("EVENT_CONF", "START");
        FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager
                        .getInstance().getPathManager().getEventConfPath(),
                new GetEventConfCallback(), Event.class);
    }

    @Override
    public void stop() {
        if (status == Status.WORKING)
            stopListening();
    }

    private void stopListening() {
        status = Status.STOPPED;
        Log.v("EVENT_CONF", "STOP");
        FireBaseManager.getInstance().unSubscribe(FireBaseManager
                .getInstance().getPathManager().getEventConfPath());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        if (!observers.contains(observer))
            observers.add(observer);
        // The observer is notified even when it was already registered. It may receive null if
        // neither source has an event.
        if (event == null) {
            event = AppSingleton.getInstance().getCurrentEvent();
        }
        observer.notifyEventConfigurationUpdate(event);
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
        // Removing any observer drops the cached event, so the next subscribe reloads it from
        // AppSingleton until a new result arrives.
        this.event = null;
    }

    @Override
    public void destroy() {
        this.observers.clear();
        stop();
        // Clearing the singleton makes the next getInstance build a new manager.
        this.sInstance = null;
    }

    private class GetEventConfCallback implements IFirebaseManager.OnItemResultCallback<Event> {

        @Override
        public void onItemResult(Event data) {
            // A null result is ignored, which keeps the previous event and sends no notification.
            if (data != null) {
                event = data;
                Log.v("EVENT_CONF", "GOT_DATA_CONF_MANAGER");
                // The id comes from the path manager's current event name, not from the received
                // data.
                event.setEventId(FireBaseManager.getInstance().getPathManager().getCurrentEventName());
                for (IEventDataObserver observer : observers) {
                    observer.notifyEventConfigurationUpdate(event);
                }
            }
        }

        @Override
        public void onFailure() {

        }
    }
}
