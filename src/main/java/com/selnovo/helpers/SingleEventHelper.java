/*
 * Picks one event for the signed-in user and switches the app into it, reporting the result
 * through a caller-supplied callback. A worker task first reads the user's event flags from
 * Firebase and then reads the full events list. Each read unsubscribes its own path as soon as a
 * result arrives. Before the callback fires, the chosen event is stored in AppSingleton and the
 * Firebase path manager is rebuilt for it. onComplete fires when the user has at least one event
 * flagged true, onSecurity when none is flagged, and onFailure when either read fails or no events
 * exist.
 */
package com.selnovo.helpers;

import com.selnovo.HCApplication;
import com.selnovo.managers.net.CloudDBPathManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.singletons.AppSingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class SingleEventHelper {
    /**
     * Shared by all nested callbacks. A second getSingleEventModeData call replaces it, so a
     * request still running from an earlier call reports to the newer callback.
     */
    private OnCompleteCallback callback;

    public interface OnCompleteCallback {
        void onComplete(Event event);
        void onSecurity(Event event);
        void onFailure();
    }

    /**
     * Returns at once. The callback runs later on Firebase or executor threads, never inside this
     * call.
     */
    public void getSingleEventModeData(OnCompleteCallback callback) {
        this.callback = callback;
        HCApplication.addTaskToExecutor(new GetSingleEventRunnable());
    }

    private class GetSingleEventRunnable implements Runnable {

        /**
         * Held for the task's lifetime, so each subscribe and its matching unSubscribe go through
         * the same instance.
         */
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        @Override
        public void run() {
            firebaseManager.subscribeForGetItem(
                    firebaseManager.getPathManager().getEventsOfUser(AppSingleton.getInstance().getProfile().getUserId()),
                    new EventOfUserCallback());
        }

        private class EventOfUserCallback implements IFirebaseManager.OnMapResultCallback {

            @Override
            public void onItemResult(HashMap map) {
                // Collects only the ids whose flag is true. Every value must be a Boolean: a null
                // value fails on unboxing, and any other type fails the cast.
                List<String> eventsOfUser = new ArrayList<String>();
                // Unsubscribes before anything else so this one-shot read does not fire again when
                // the user's events change.
                firebaseManager.unSubscribe(
                        firebaseManager.getPathManager().getEventsOfUser(AppSingleton.getInstance().getProfile().getUserId()));
                if( map != null) {
                    for (Object key : map.keySet()) {
                        if ((Boolean) map.get(key)) {
                            eventsOfUser.add((String) key);
                        }
                    }
                }

                // The user's ids are never matched against the event ids. Only whether the list is
                // empty is passed on, and that picks onComplete or onSecurity later.
                firebaseManager.subscribeForGetData(
                        firebaseManager.getPathManager().getEventsListPath(),
                        new GetDataCallback(eventsOfUser),
                        Event.class);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }

        /**
         * Sends the access request synchronously on the calling thread and reports only whether
         * the HTTP response was successful. An IOException is printed and yields false.
         */
        private boolean getAccess(String event) {
            Call<AccessEventResponse> call = new NetworkManager()
                    .postAccess(AppSingleton.getInstance().getSession().getAccess_token(),
                            event, null);
            try {
                return call.execute().isSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        private class GetDataCallback implements IFirebaseManager.OnItemsResultCallback<Event> {

            private List<String> eventsOfUser = new ArrayList<>();

            public GetDataCallback(List<String> eventsOfUser) {
                this.eventsOfUser = eventsOfUser;
            }

            @Override
            public void onItemsResult(final HashMap<String, Event> events) {
                firebaseManager.unSubscribe(firebaseManager.getPathManager().getEventsListPath());
                // Moves the selection work off the Firebase callback onto the app executor.
                HCApplication.addTaskToExecutor(new Runnable() {
                    public void run() {
                        List<String> eventsIds = new ArrayList<String>(events.keySet());
                        // Both branches fail only when the events list is empty; they differ only
                        // in the access flag they pass on. Example: user flags {a: true} and
                        // events {x, y} lead to startSingleEventMode with true, so onComplete is
                        // called.
                        if (eventsOfUser.isEmpty()) {
                            if (!eventsIds.isEmpty()) {
                                startSingleEventMode(eventsIds, events, false);
                            } else {
                                callback.onFailure();
                            }
                        } else {
                            if (!eventsIds.isEmpty()) {
                                startSingleEventMode(eventsIds, events, true);
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }

            private void startSingleEventMode(List<String> eventsIds, HashMap<String, Event> events, boolean hasAccessToEvent) {
                // Takes the first id in HashMap key order, which is unordered, so with several
                // events any one may be picked. The key is copied into the Event as its id.
                Event event = events.get(eventsIds.get(0));
                event.setEventId(eventsIds.get(0));
                AppSingleton.getInstance().setCurrentEvent(event);
                AppSingleton.getInstance().setEventName(event.getEventId());
                // The previous event's cached data is cleared before the path manager is pointed
                // at the new event id and user id, so later reads go under the new event.
                FireBaseManager.getInstance(true).clearData();
                FireBaseManager.getInstance().setPathManager(
                        new CloudDBPathManager(event.getEventId(),
                                AppSingleton.getInstance().getProfile().getUserId()));
                if (hasAccessToEvent) {
                    callback.onComplete(event);
                } else {
                    callback.onSecurity(event);
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
                firebaseManager.unSubscribe(firebaseManager.getPathManager().getEventsListPath());
            }
        }
    }
}
