/*
 * Mirrors the sessions path of FireBaseManager into a map of sessions keyed by id and pushes that
 * map to observers. Only sessions that have a page id are kept. start subscribes only while
 * currentStatus is not WORKING, while stop always unsubscribes and marks STOPPED. Observers
 * receive the manager's own map when they subscribe and after every result, so they see each
 * refill of the same instance.
 */
package com.selnovo.managers.data.event;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Session;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventSessionsManager implements IEventDataManager {
    private static EventSessionsManager sInstance;

    private IEventDataManager.Status currentStatus;

    private List<IEventDataObserver> observers = new ArrayList<IEventDataObserver>();

    /**
     * Holds only sessions whose getPageId is non-null, and is cleared and refilled on each
     * non-null result.
     */
    private HashMap<String, Session> sessions = new HashMap<String, Session>();

    public static EventSessionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventSessionsManager();
        }
        return sInstance;
    }

    private EventSessionsManager() {}

    @Override
    public void start() {
        if (currentStatus != IEventDataManager.Status.WORKING) {
            startListening();
        }
    }

    @Override
    public void stop() {
        // Unlike start, stop has no status check, so it unsubscribes and sets STOPPED even when
        // the manager is not listening.
        stopListening();
    }

    private void startListening() {
        currentStatus = IEventDataManager.Status.WORKING;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getSessionsPath(), new GetSessionCallback(), Session.class);
    }

    private void stopListening() {
        currentStatus = IEventDataManager.Status.STOPPED;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getSessionsPath());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        // An observer already in the list is not added twice and is not sent the map again.
        if (!observers.contains(observer)) {
            observers.add(observer);
            observer.notifySessionsUpdate(sessions);
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void destroy() {
        // Unsubscribes from the sessions path and clears the observers.
        // getInstance afterwards builds a new manager.
        stopListening();
        observers.clear();
        observers = null;
        sInstance = null;
    }

    private void notifyObservers() {
        for (IEventDataObserver observer : observers) {
            observer.notifySessionsUpdate(sessions);
        }
    }

    /*############################################### Callbacks ###########################*/
    private class GetSessionCallback implements IFirebaseManager.OnItemsResultCallback<Session> {

        @Override
        public void onItemsResult(HashMap<String, Session> itemsMap) {
            if (itemsMap != null) {
                // The map is cleared before filtering, so sessions that drop out of the data also
                // drop out here.
                sessions.clear();
                for (String sessionId : itemsMap.keySet()) {
                    Session session = itemsMap.get(sessionId);
                    String pageId = session.getPageId();
                    // For example, the result {s1 with page p1, s2 with no page} leaves sessions =
                    // {s1}.
                    if (pageId != null) {
                        sessions.put(sessionId, session);
                    }
                }
            }
            // This call sits outside the null check, so a null result still notifies observers,
            // with the map left unchanged.
            notifyObservers();
        }

        @Override
        public void onFailure() {

        }
    }
}
