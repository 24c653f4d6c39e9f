/*
 * Keeps a process-wide cache of event attendees, filled from a Firebase subscription on the
 * attendees path, and pushes each refresh to registered observers. start and stop open or close
 * that subscription depending on the current status. Each result replaces both the id-keyed map
 * and the list with only the non-speaker entries, then notifies every observer. A new observer
 * gets the current list at once. getAttendees starts the subscription itself when nothing is
 * cached yet.
 */
package com.selnovo.managers.data.event;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventAttendeesManager implements IEventDataManager {
    private static EventAttendeesManager sInstance;
    private List<Attendee> attendeeList = new ArrayList<>();
    private HashMap<String, Attendee> attendeeHashMap = new HashMap<>();
    private Status currentStatus;
    private List<IEventDataObserver> observers = new ArrayList<>();

    private EventAttendeesManager() {

    }

    public static EventAttendeesManager getInstance() {
        if (sInstance == null)
            sInstance = new EventAttendeesManager();
        return sInstance;
    }

    public void start() {
        // A null status means the manager was never started and counts as not working. Calling
        // start while already WORKING does nothing, so no second subscription is opened.
        if (currentStatus != Status.WORKING)
            startListening();
    }

    public void stop() {
        if (currentStatus == Status.WORKING)
            stopListening();
    }

    private void startListening() {
        currentStatus = Status.WORKING;
        FireBaseManager.getInstance().subscribeForGetData(FireBaseManager
                        .getInstance().getPathManager().getAttendeesPath(),
                new GetAttendeesCallback(), Attendee.class);
    }

    private void stopListening() {
        currentStatus = Status.STOPPED;
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance()
                .getPathManager().getAttendeesPath());
    }

    public void subscribe(IEventDataObserver observer) {
        // Registering the same observer twice is ignored, so it gets one callback per refresh. The
        // immediate callback passes an empty list until the first result arrives.
        if (!observers.contains(observer)) {
            observers.add(observer);
            observer.notifyAttendeesUpdate(attendeeList);
        }
    }

    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (IEventDataObserver observer : observers)
            observer.notifyAttendeesUpdate(attendeeList);
    }

    public void destroy() {
        stop();
        this.attendeeList = null;
        // Clearing the singleton makes the next getInstance build a fresh manager.
        this.sInstance = null;
    }


    //Getters

    public HashMap<String, Attendee> getAttendees() {
        // The lazy start happens only when listening was never started or was stopped. While
        // WORKING with no data yet, the empty map is returned as it is.
        if (attendeeHashMap.isEmpty() && (currentStatus == null || currentStatus == Status.STOPPED))
            startListening();
        return attendeeHashMap;
    }

    //Listeners
    private class GetAttendeesCallback implements IFirebaseManager.OnItemsResultCallback<Attendee> {

        @Override
        public void onItemsResult(HashMap<String, Attendee> data) {
            // Ids are set from the map keys before filtering, so speakers in the incoming map also
            // get their ids.
            setAttendeeId(data);
            // Both collections are cleared so each result fully replaces the previous snapshot.
            attendeeHashMap.clear();
            attendeeList.clear();

            for (String id : data.keySet()) {
                // For example, three entries with one speaker leave two attendees in both the map
                // and the list.
                if (!data.get(id).isSpeaker()) {
                    attendeeHashMap.put(id, data.get(id));
                    attendeeList.add(data.get(id));
                }
            }
            notifyObservers();
        }

        @Override
        public void onFailure() {

        }

        private void setAttendeeId(HashMap<String, Attendee> attendees) {
            for (String key : attendees.keySet()) {
                attendees.get(key).setUserId(key);
            }
        }
    }
}
