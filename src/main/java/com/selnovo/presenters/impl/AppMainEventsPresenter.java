/*
 * Loads and presents the main events screen. The load runs in a fixed order: getData switches the
 * Firebase app, registers for AppConfig updates and starts getContainer. That fetches the user's
 * containers one by one, then subscribes to the user's event keys, then attaches a listener on
 * live events whose snapshots are split into the user's events, featured and upcoming discovery
 * lists and a search pool, each pushed to the view. Access, demo, security-code and subscribe-all
 * requests run as runnables on HCApplication's executor and report back through the view. release
 * detaches the observer, both value listeners and the path subscriptions.
 */
package com.selnovo.presenters.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.DiscoverEventsComparator;
import com.selnovo.comparators.EventComparatorFromFutureToPast;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Container;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IAppMainEventsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppMainEventsView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives AppConfig changes through notifyUpdate once getThemeOfApp has registered it as an
 * observer; release unregisters it.
 */
public class AppMainEventsPresenter implements IAppConfigurationDataObserver, IAppMainEventsPresenter {
    private static final String TAG = "AppMainEventsPresenter";
    /**
     * Key under "pairing" that listener1 is attached to; each GetEventId constructor replaces it
     * after detaching the old listener, and release uses it to detach.
     */
    private String pairingId;
    private AuthPreferences pref;
    private IAppMainEventsView view;
    private Context context;
    private FireBaseManager manager;
    /**
     * Subscribed events that have no container; FilterEvent replaces it with a new list on every
     * live snapshot, so it stays null until the first snapshot arrives.
     */
    public List<Event> eventOfUser;
    /**
     * Every subscribed event, including those in containers; deleteContainer and the container
     * sync in getAllEvents scan it.
     */
    public List<Event> allUserEvent;
    /**
     * Every live event the user is not subscribed to, with no title filtering;
     * SearchEventsRunnable reads it under the presenter lock.
     */
    private List<Event> searchEvents;
    /**
     * Discovery pool: unsubscribed live events whose title avoids "test" and "untitled" and whose
     * container is null or empty.
     */
    private List<Event> allEvents;
    private List<Event> featured;
    private List<Event> upcoming;
    /**
     * Event keys from the user's events path; FilterEvent and GetEventId use it to tell whether an
     * event already belongs to the user.
     */
    private List<String> eventsKeyOfUser;
    /**
     * Container keys of the user, fetched one per call by the getContainerFromId chain.
     */
    private List<String> containerKeyOfUser;
    private List<Container> userContainer;
    /**
     * Last live snapshot keyed by event id, also handed to AppSingleton; GetEventId looks events
     * up here.
     */
    private HashMap<String, Event> allEventMap;
    public AppConfig appConfig;
    private String userId;
    /**
     * No time zone is set, so end times are read in the device's default zone.
     */
    private SimpleDateFormat unixTimeFormat;
    private int count = 0;
    /**
     * Index of the next container key to fetch; reset to 0 when the chain starts and again when it
     * finishes.
     */
    private int containerCount = 0;
    /**
     * Kept so getAllEvents can detach the previous live-events listener before attaching a new
     * one, and so release can detach it.
     */
    private ValueEventListener listener;
    private ValueEventListener listener1;


    /**
     * userId comes from the in-memory profile and falls back to the stored preference; every
     * Firebase path and request below is built from it.
     */
    public AppMainEventsPresenter(IAppMainEventsView v) {
        view = v;
        allEvents = new ArrayList<Event>();
        searchEvents = new ArrayList<Event>();
        eventsKeyOfUser = new ArrayList<String>();
        containerKeyOfUser = new ArrayList<String>();
        allUserEvent = new ArrayList<Event>();
        userContainer = new ArrayList<Container>();
        unixTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        context = view.getContext();
        manager = FireBaseManager.getInstance();
        pref = new AuthPreferences(context);
        userId = AppSingleton.getInstance().getProfile().getUserId();
        if (userId == null)
            userId = pref.getUserId();
    }

    @Override
    public void getData() {
        // Starts the whole load chain on the executor; Firebase callbacks carry it on from there.
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    @Override
    public void deleteContainer(final String containerId) {
        // Once Firebase confirms that the container is unlinked from the user, each subscribed
        // event in that container is removed through its own RemoveEventsRunnable; an error is
        // only logged.
        manager.deleteUserContainer(userId, containerId, new FireBaseManager.OnCompletionListener() {
            @Override
            public void onComplete() {
                for (int i = 0; i < allUserEvent.size(); i++) {
                    if (allUserEvent.get(i).getContainer() != null && allUserEvent.get(i).getContainer().equals(containerId)) {
                        removeEvents(allUserEvent.get(i));
                    }
                }
            }

            @Override
            public void onError(String s, String msg) {
                Log.e(TAG, "onError: " + msg);
            }
        });
    }

    @Override
    public void getEventIdFromPairId(String pairId) {
        HCApplication.addTaskToExecutor(new GetEventId(pairId));
    }

    @Override
    public void checkEventSecurity(String eventId, String code) {
        HCApplication.addTaskToExecutor(new CheckEventSec(eventId, code));
    }

    @Override
    public void getAccess(String eventId, String code) {
        HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId, code));
    }

    @Override
    public void subscribeAll(final Event event) {
        // The view opens the event whether the subscribe-all call succeeds, returns an error
        // status or throws IOException, so the subscription is best effort.
        view.showProgressDialog();
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                Call<BaseResponse> response = new NetworkManager().eventSubscribeAll(event.getEventId(), userId, FirebaseInstanceId.getInstance().getToken(), CommonUtils.deviceId(context));
                try {
                    Response<BaseResponse> r = response.execute();
                    if (r != null && r.isSuccessful()) {
                        if (r.body() != null)
                            Log.e(TAG, "run: " + r.body().getStatus());
                    } else Log.e(TAG, "run: " + r);
                    view.openEvent(event);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.openEvent(event);
                }
            }
        });
    }

    @Override
    public void getDemoEvent() {
        view.showProgressDialog();
        HCApplication.addTaskToExecutor(new GetDemoEventRunnable());
    }

    @Override
    public void searchEvent(String query) {
        // The query is trimmed here; SearchEventsRunnable lowercases it for matching.
        HCApplication.addTaskToExecutor(new SearchEventsRunnable(query.trim()));
    }


    /**
     * getUserEvents calls this on every change of the user's events, so the old listener is
     * removed first to keep one live-events listener per presenter. The query keeps only events
     * whose status is "LIVE", and onDataChange rebuilds every list on each change.
     */
    private void getAllEvents() {
        if (listener != null)
            FireBaseManager.currentAppFirebase.child(manager.getPathManager().getEventsListPath()).removeEventListener(listener);
        FireBaseManager.currentAppFirebase.child(manager.getPathManager().getEventsListPath()).orderByChild("status").equalTo("LIVE").addValueEventListener(listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Taken once per snapshot so featured and upcoming compare against the same
                // instant.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // A snapshot with no live events leaves the previous lists and the view unchanged.
                if (dataSnapshot.getValue() != null) {
                    allEventMap = CommonUtils.setData(dataSnapshot, Event.class);
                    AppSingleton.getInstance().setAllevents(allEventMap);
                    FilterEvent(allEventMap);
                    // A subscribed event whose container key is missing from the user's container
                    // list gets that container linked to the user, e.g. an event in container "c1"
                    // when containerKeyOfUser lacks "c1" leads to addUserContainer(userId, "c1").
                    for (int i = 0; i < allUserEvent.size(); i++) {
                        if (allUserEvent.get(i).getContainer() != null && !containerKeyOfUser.contains(allUserEvent.get(i).getContainer()))
                            manager.addUserContainer(userId, allUserEvent.get(i).getContainer());
                    }
                    // eventOfUser was just rebuilt by FilterEvent, so it is non-null here.
                    Collections.sort(eventOfUser, new EventComparatorFromFutureToPast());
                    view.showMyEvents(eventOfUser);

                    // Featured events that have not ended yet.
                    featured = new ArrayList<>();
                    // eventDate is reset to 0 for each event in both loops, so an event without an
                    // end date is never listed.
                    long eventDate = 0;
                    // An event is featured only if its parsed end time is after currentTime; an
                    // end string that fails to parse drops the event through the catch.
                    for (int i = 0; i < allEvents.size(); i++) {
                        Event e = allEvents.get(i);
                        try {
                            eventDate = 0;
                            if (e.getEndDateTimeUnix() != null) {
                                Date expirationDate = unixTimeFormat.parse(e.getEndDateTimeUnix());
                                eventDate = expirationDate.getTime();
                            }
                            if (e.isFeatured() && eventDate > currentTime) {
                                featured.add(e);
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }

                    Collections.sort(featured, new DiscoverEventsComparator());
                    view.showFeatureEvents(featured);


                    // Visible, non-featured events that have not ended yet.
                    upcoming = new ArrayList<>();
                    // The title check always passes here because FilterEvent adds only titled
                    // events to allEvents. Featured events are excluded, so an event never appears
                    // in both lists, and hidden events are skipped.
                    for (int i = 0; i < allEvents.size(); i++) {
                        Event e = allEvents.get(i);
                        if (e.getTitle() != null) {
                            try {
                                eventDate = 0;
                                if (e.getEndDateTimeUnix() != null) {
                                    Date expirationDate = unixTimeFormat.parse(e.getEndDateTimeUnix());
                                    eventDate = expirationDate.getTime();
                                }
                                if (!e.isFeatured() && eventDate > currentTime && e.isVisible()) {
                                    upcoming.add(e);
                                }
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    Collections.sort(upcoming, new DiscoverEventsComparator());
                    view.showUpcomingEvents(upcoming);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query only dismisses the progress dialog; the lists keep their last
                // contents.
                view.dismissProDialog();
            }
        });
    }

    @Override
    public void release() {
        // Undoes everything getData and GetEventId attached: the config observer, both value
        // listeners and the path subscriptions.
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        manager.unSubscribe(manager.getPathManager().getEventsOfUser(userId));
        if (listener != null)
            FireBaseManager.currentAppFirebase.child(manager.getPathManager().getEventsListPath()).removeEventListener(listener);
        if (pairingId != null && listener1 != null)
            FireBaseManager.rootFirebase.child("pairing").child(pairingId).removeEventListener(listener1);
        manager.unSubscribe(manager.getPathManager().getContainerListPath());
        manager.unSubscribe(manager.getPathManager().getEventsListPath());
        manager.unSubscribe(manager.getPathManager().getContainer(userId));
    }

    @Override
    public void removeEvents(Event event) {
        HCApplication.addTaskToExecutor(new RemoveEventsRunnable(event));
    }

    /**
     * The subscription fires on each change of the user's events path; each time the keys are
     * refreshed and getAllEvents re-attaches the live listener, so the lists are rebuilt against
     * the new keys. With no events, the view is sent null at once and later an empty list when the
     * live snapshot arrives.
     */
    private void getUserEvents() {
        manager.subscribeForGetItem(manager.getPathManager().getEventsOfUser(userId), new IFirebaseManager.OnMapResultCallback() {
            @Override
            public void onItemResult(HashMap map) {
                if (map != null) {
                    eventsKeyOfUser.clear();
                    eventsKeyOfUser.addAll(map.keySet());
                    Log.e(TAG, "onItemResult: eventsKeyOfUser " + eventsKeyOfUser.size());
                    getAllEvents();
                } else {
                    eventsKeyOfUser.clear();
                    getAllEvents();
                    view.showMyEvents(null);
                }
            }

            @Override
            public void onFailure() {
                // On failure the chain stops: the subscription is dropped and getAllEvents is
                // never reached.
                view.dismissProDialog();
                manager.unSubscribe(manager.getPathManager().getEventsOfUser(userId));
            }
        });
    }


    @Override
    public void notifyUpdate(AppConfig config) {
        if (config != null) {
            appConfig = config;
            view.setMainColor(appConfig);
        }
    }

    /**
     * Fetches containers one at a time. Each result is appended and containerCount advances, then
     * the next key is fetched until the sizes match. For keys [a, b]: a gives sizes 2 and 1, so b
     * is fetched, then 2 and 2, so the containers are shown. After that every per-container path
     * is unsubscribed and the chain moves on to getUserEvents.
     */
    private void getContainerFromId(final String containerId) {
        manager.subscribeForGetItem(manager.getPathManager().getContainerListPath() + "/" + containerId, new IFirebaseManager.OnItemResultCallback<Container>() {
            @Override
            public void onItemResult(Container res) {
                // The container's id is taken from its key in the user's container list.
                res.setContainer_id(containerId);
                userContainer.add(res);
                containerCount++;
                Log.e(TAG, "Inside for: count " + count);
                if (containerKeyOfUser.size() == userContainer.size()) {
                    view.showContainer(userContainer);
                    containerCount = 0;
                    Log.e(TAG, "onItemResult: showContainer");
                    for (int i = 0; i < containerKeyOfUser.size(); i++) {
                        manager.unSubscribe(manager.getPathManager().getContainerListPath() + "/" + containerKeyOfUser.get(i));
                    }
                    getUserEvents();
                } else {
                    getContainerFromId(containerKeyOfUser.get(containerCount));
                }
            }

            @Override
            public void onFailure() {
                // A failed fetch stops the container chain but still moves on to getUserEvents, so
                // event lists load without containers.
                view.dismissProDialog();
                for (int i = 0; i < containerKeyOfUser.size(); i++) {
                    manager.unSubscribe(manager.getPathManager().getContainerListPath() + "/" + containerKeyOfUser.get(i));
                }
                getUserEvents();
            }
        }, Container.class);
    }


    /**
     * Synchronized with SearchEventsRunnable so a search never reads a half-built pool. The title
     * filter is a lowercase substring test, so "Contest Night" is dropped as well, because
     * "contest" contains "test". Without user keys every event goes to the search pool.
     */
    private synchronized void FilterEvent(HashMap<String, Event> eventMap) {
        allEvents.clear();
        searchEvents.clear();
        allUserEvent.clear();
        // A new list rather than clear(), so the list handed to the view on the previous snapshot
        // is not changed.
        eventOfUser = new ArrayList<>();
        if (!eventsKeyOfUser.isEmpty()) {
            for (String key : eventMap.keySet()) {
                if (!eventsKeyOfUser.contains(key)) {
                    Event event = eventMap.get(key);
                    // setEventId changes the Event objects held in allEventMap, which AppSingleton
                    // also holds, so ids are set there too.
                    event.setEventId(key);
                    searchEvents.add(event);
                    if (event.getTitle() != null && !event.getTitle().toLowerCase().contains("test") && !event.getTitle().toLowerCase().contains("untitled") && !allEvents.contains(event) && ((event.getContainer() == null) || (event.getContainer() != null && event.getContainer().isEmpty())))
                        allEvents.add(event);
                } else {
                    Event e = eventMap.get(key);
                    e.setEventId(key);
                    allUserEvent.add(e);
                    if (e.getContainer() == null) {
                        eventOfUser.add(e);
                    }
                }
            }
        } else {
            for (String key : eventMap.keySet()) {
                eventMap.get(key).setEventId(key);
                Event event = eventMap.get(key);
                searchEvents.add(event);
                if (event.getTitle() != null && !event.getTitle().toLowerCase().contains("test") && !event.getTitle().toLowerCase().contains("untitled") && ((event.getContainer() == null) || (event.getContainer() != null && event.getContainer().isEmpty())))
                    allEvents.add(event);
            }
        }
    }

    private void switchCurrentApp() {
        FireBaseManager.getInstance().switchToCurrentApp();
    }

    private void showToast(final String message) {
        // Callers run inside executor tasks, so the toast is posted to the main looper, which a
        // toast needs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getThemeOfApp() {
        // The theme arrives later through notifyUpdate.
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
    }

    /**
     * First Firebase step of the load chain. With no containers, the view is sent null, the stored
     * container id is cleared and the chain skips straight to the user's events.
     */
    private void getContainer() {
        view.showProgressDialog();
        manager.subscribeForGetItem(manager.getPathManager().getContainer(userId), new IFirebaseManager.OnMapResultCallback() {
            @Override
            public void onItemResult(HashMap map) {
                if (map != null) {
                    userContainer.clear();
                    containerKeyOfUser.clear();
                    // Reset before starting so a repeated snapshot begins again at key 0.
                    containerCount = 0;
                    containerKeyOfUser.addAll(map.keySet());
                    Log.e(TAG, "onItemResult: containerKeyOfUser " + containerKeyOfUser.size());
                    getContainerFromId(containerKeyOfUser.get(containerCount));
                } else {
                    view.showContainer(null);
                    pref.setContainerId(null);
                    getUserEvents();
                }
            }

            @Override
            public void onFailure() {
                // On failure getUserEvents is not called, so no event lists load.
                view.dismissProDialog();
                manager.unSubscribe(manager.getPathManager().getEventsOfUser(userId));
            }
        });
    }


    private class GetEventId implements Runnable {
        /**
         * Runs on the caller's thread and detaches the listener on the old pairing key before
         * pairingId changes, so at most one pairing listener is attached.
         */
        public GetEventId(String pairId) {
            if (pairingId != null && listener1 != null)
                FireBaseManager.rootFirebase.child("pairing").child(pairingId).removeEventListener(listener1);
            pairingId = pairId;
        }

        @Override
        public void run() {
            // When the pairing node holds an event_id, the event is looked up in the last live
            // map. An event the user is not subscribed to goes to view.addEvent; otherwise it goes
            // to view.subsribeEvent. If the live map has not loaded or lacks the id, nothing
            // happens until the node changes again.
            FireBaseManager.rootFirebase.child("pairing").child(pairingId).addValueEventListener(listener1 = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot data) {
                    HashMap map = (HashMap) data.getValue();
                    if (map == null || !map.containsKey("event_id")) return;
                    String eventIdTemp = (String) map.get("event_id");
                    if (allEventMap != null) {
                        for (String key : allEventMap.keySet()) {
                            if (key.equals(eventIdTemp)) {
                                Event event = allEventMap.get(key);
                                if (!eventsKeyOfUser.contains(eventIdTemp)) {
                                    view.addEvent(event);
                                } else {
                                    view.subsribeEvent(event);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }


    /**
     * Sends an event id and code for checking. Only a body status of the string "200" counts as
     * success; any other answer shows a toast with the HTTP message, and an IOException shows the
     * generic error toast.
     */
    private class CheckEventSec implements Runnable {
        String eventId;
        String pass;

        public CheckEventSec(String eventId, String code) {
            this.eventId = eventId;
            pass = code;
        }

        @Override
        public void run() {
            NetworkManager manager = new NetworkManager();
            String token = AppSingleton.getInstance().getSession().getAccess_token();
            // The session token is used unless it is null or empty, then the stored auth token;
            // the other request runnables follow the same rule.
            Call<BaseResponse> result = manager.checkEventSec((token == null || token.isEmpty()) ? pref.getAuthToken() : token, eventId, pass);
            try {
                Response<BaseResponse> response = result.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null && (response.body().getStatus() != null && response.body().getStatus().equals("200")))
                        view.redirectToProfile();
                    else {
                        if (response.message() != null)
                            showToast(response.message());
                    }
                } else {
                    showToast(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                showToast(context.getString(R.string.something_went_wrong));
            }
        }
    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            // The app switch runs before any Firebase path is read, so the reads that follow use
            // the app it selects.
            switchCurrentApp();
            getThemeOfApp();
            getContainer();
        }
    }

    /**
     * Removal is skipped when either the event id or userId is null.
     */
    private class RemoveEventsRunnable implements Runnable {
        private Event event;

        public RemoveEventsRunnable(Event event) {
            this.event = event;
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            if (event.getEventId() != null && userId != null)
                firebaseManager.removeEvent(event.getEventId(), userId);
        }
    }

    /**
     * Posts access for "DEMO". On success, and also on IOException, the demo event is loaded from
     * Firebase; an HTTP error shows the access-denied message parsed from the error body.
     */
    private class GetDemoEventRunnable implements Runnable {
        @Override
        public void run() {
            NetworkManager manager = new NetworkManager();
            String token = AppSingleton.getInstance().getSession().getAccess_token();
            Call<AccessEventResponse> result = manager.postEventAccess((token == null || token.isEmpty()) ? pref.getAuthToken() : token, "DEMO");
            try {
                Response<AccessEventResponse> response = result.execute();
                if (response.isSuccessful()) {
                    view.dismissProDialog();
                    FireBaseManager.getInstance().getDemoEvent(new GetDataRCallback());
                } else {
                    view.dismissProDialog();
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));
                }
            } catch (IOException e) {
                view.dismissProDialog();
                FireBaseManager.getInstance().getDemoEvent(new GetDataRCallback());
            }
        }

        private class GetDataRCallback implements IFirebaseManager.OnItemResultCallback<Event> {
            @Override
            public void onItemResult(Event res) {
                // A null result shows nothing; the progress dialog was already dismissed in run.
                if (res != null) {
                    view.dismissProDialog();
                    // The demo event is given the id "DEMO", the same code sent to
                    // postEventAccess.
                    res.setEventId("DEMO");
                    view.showDemoEvent(res);
                }
            }

            @Override
            public void onFailure() {
                view.dismissProDialog();
            }
        }
    }

    /**
     * Posts an event id and code for access; on success it acts on the event AppSingleton holds as
     * current rather than looking up eventId.
     */
    private class GetAccessRunnable implements Runnable {

        private String pass;
        private String eventId;

        public GetAccessRunnable(String eventId, String pass) {
            this.pass = pass;
            this.eventId = eventId;
        }

        @Override
        public void run() {
            NetworkManager manager = new NetworkManager();
            String token = AppSingleton.getInstance().getSession().getAccess_token();
            Call<AccessEventResponse> result = manager.postAccess((token == null || token.isEmpty()) ? pref.getAuthToken() : token, eventId, pass);
            try {
                Response<AccessEventResponse> response = result.execute();
                if (response.isSuccessful()) {
                    Event event = AppSingleton.getInstance().getCurrentEvent();
                    // For an event in a non-empty container, the container is linked to the user
                    // and stored in preferences before the event is shown.
                    if (event.getContainer() != null && !event.getContainer().equals("")) {
                        FireBaseManager.getInstance().addUserContainer(userId, event.getContainer());
                        pref.setContainerId(event.getContainer());
                    }
                    CommonUtils.setCrashData(context, event.getEventId(), null, null);
                    view.showEvent();
                } else {
                    // errorBody().string() can throw IOException, which the catch below turns into
                    // the generic message.
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * The pool is copied under the presenter lock and the view is called after the lock is
     * released. An empty query returns the whole pool unsorted. Otherwise titles are matched by
     * lowercase substring and sorted, e.g. "run" matches "Morning Run".
     */
    private class SearchEventsRunnable implements Runnable {
        private String search;

        public SearchEventsRunnable(String search) {
            this.search = search;
        }

        @Override
        public void run() {
            List<Event> list = new ArrayList<Event>();
            synchronized (AppMainEventsPresenter.this) {
                // An empty pool yields an empty result list, which is still sent to the view.
                if (searchEvents != null && !searchEvents.isEmpty()) {
                    if (search.isEmpty()) {
                        list.addAll(searchEvents);
                    } else {
                        list.addAll(getFoundEvents());
                    }
                }
            }
            view.showSearchResult(list);
        }

        private List<Event> getFoundEvents() {
            List<Event> searched = new ArrayList<>();
            for (Event e : searchEvents) {
                if (e.getTitle() != null) {
                    boolean containsQuery = e.getTitle().toLowerCase().contains(search.toLowerCase());
                    if (isTitleNormal(e) && containsQuery) {
                        searched.add(e);
                    }
                }
            }
            Collections.sort(searched, new DiscoverEventsComparator());
            return searched;
        }

        /**
         * This test is case-sensitive on the trimmed title, so "Untitled run" passes while
         * "untitled run" does not.
         */
        private boolean isTitleNormal(Event event) {
            return (!event.getTitle().trim().contains("untitled"));
        }
    }
}
