/*
 * Keeps one shared list of info booths in step with the infobooths path of FireBaseManager and
 * hands it to registered observers. start subscribes with a GetInfoBoothCallback and stop
 * unsubscribes, and currentStatus stops either call from repeating. Each non-null result tags
 * every booth with its map key, refills the list and notifies all observers. A new observer is
 * sent the current list at once, so it need not wait for the next result.
 */
package com.selnovo.managers.data.event;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EventInfoboothManager implements IEventDataManager {
    private static EventInfoboothManager sInstance;

    /**
     * Null until the first start, and the WORKING check in start treats null like STOPPED.
     */
    private IEventDataManager.Status currentStatus;

    /**
     * Observers receive this one list instance, so each later result changes the contents they
     * already hold.
     */
    private List<InfoBooth> data = new ArrayList<InfoBooth>();

    private List<IEventDataObserver> observers = new ArrayList<IEventDataObserver>();

    public static EventInfoboothManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventInfoboothManager();
        }
        return sInstance;
    }

    private EventInfoboothManager() {}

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
        fireBaseManager.subscribeForGetData2(fireBaseManager.getPathManager().getInfoboothsPath(), new GetInfoBoothCallback(), InfoBooth.class);
    }

    private void stopListening() {
        currentStatus = IEventDataManager.Status.STOPPED;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getInfoboothsPath());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        // A duplicate subscription is ignored and gets no initial push.
        if (!observers.contains(observer)) {
            observers.add(observer);
            observer.notifyInfoBoothUpdate(data);
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void destroy() {
        // Unsubscribes even if start was never called, then drops the singleton so getInstance
        // builds a new one.
        stopListening();
        sInstance = null;
    }

    private void notifyObservers() {
        for (IEventDataObserver observer : observers) {
            observer.notifyInfoBoothUpdate(data);
        }
    }

    /*############################################### Callbacks ###########################*/
    private class GetInfoBoothCallback implements IFirebaseManager.OnItemsResultCallback2<InfoBooth> {

        @Override
        public void onItemsResult(LinkedHashMap<String, InfoBooth> mapData) {
            // A null result is ignored, leaving the list and observers as they were.
            if (mapData != null) {
                for (String key : mapData.keySet()) {
                    InfoBooth booth = mapData.get(key);
                    // The map key is the booth's id in the data and is copied onto the object
                    // before the object is shared.
                    booth.setInfoboothId(key);
                }
                data.clear();
                // Values keep the LinkedHashMap's insertion order. For example, keys b1 then b2
                // give the list [booth b1, booth b2].
                data.addAll(new ArrayList(mapData.values()));

                notifyObservers();
            }
        }

        @Override
        public void onFailure() {

        }
    }
}
