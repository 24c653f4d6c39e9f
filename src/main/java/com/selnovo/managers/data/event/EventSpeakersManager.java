/*
 * Keeps a map of speakers keyed by user id in step with the speakers path of FireBaseManager and
 * pushes it to observers. start subscribes only when currentStatus is not WORKING, and stop
 * unsubscribes only when it is. destroy goes through stop, so it unsubscribes only if the manager
 * is listening. Each result replaces the whole map, so speakers missing from it are dropped, and
 * observers are notified after every result.
 */
package com.selnovo.managers.data.event;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Speaker;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventSpeakersManager implements IEventDataManager {

    private static EventSpeakersManager sInstance;

    private IEventDataManager.Status currentStatus;

    /**
     * Observers receive this map by reference, so they see later refills of the same instance.
     */
    private ConcurrentHashMap<String, Speaker> speakers = new ConcurrentHashMap<>();

    private List<IEventDataObserver> observers = new ArrayList<IEventDataObserver>();

    public static EventSpeakersManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventSpeakersManager();
        }
        return sInstance;
    }

    private EventSpeakersManager() {}

    @Override
    public void start() {
        if (currentStatus != IEventDataManager.Status.WORKING) {
            startListening();
        }
    }

    @Override
    public void stop() {
        if (currentStatus == IEventDataManager.Status.WORKING) {
            stopListening();
        }
    }

    private void startListening() {
        currentStatus = IEventDataManager.Status.WORKING;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getSpeakersPath(), new GetSpeakerCallback(), Speaker.class);
    }

    private void stopListening() {
        currentStatus = IEventDataManager.Status.STOPPED;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getSpeakersPath());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        // A repeat subscription is ignored and gets no second initial push.
        if (!observers.contains(observer)) {
            observers.add(observer);
            observer.notifySpeakersUpdate(speakers);
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void destroy() {
        // Unsubscribes from the speakers path if still listening. getInstance
        // afterwards builds a new manager.
        stop();
        observers.clear();
        observers = null;
        sInstance = null;
    }

    private void notifyObservers() {
        for (IEventDataObserver observer : observers) {
            observer.notifySpeakersUpdate(speakers);
        }
    }

    /*############################################### Callbacks ###########################*/
    private class GetSpeakerCallback implements IFirebaseManager.OnItemsResultCallback<Speaker> {

        @Override
        public void onItemsResult(HashMap<String, Speaker> itemsMap) {
            // Each map key becomes the speaker's user id before the values are copied in, so the
            // objects stored here already carry it.
            for (String key : itemsMap.keySet()) {
                Speaker speaker = itemsMap.get(key);
                speaker.setUserId(key);
            }
            // Clear followed by putAll replaces the contents. For example, {u1, u2} followed by
            // the result {u2, u3} leaves {u2, u3}.
            speakers.clear();
            speakers.putAll(itemsMap);
            notifyObservers();
        }

        @Override
        public void onFailure() {

        }
    }
}
