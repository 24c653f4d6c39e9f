/*
 * Loads the current page's agenda from Firebase and hands the view three groupings of its
 * sessions: by date and time, the same map for "my agenda", and by track. getData subscribes for
 * tracks on the executor. The track callback stores the tracks and then subscribes for sessions.
 * The session callback keeps only this page's sessions, links each to its track and subscribes for
 * session attendees. The attendee callback builds the groupings and pushes everything to the view.
 * The sessions and tracks maps are shared by these callbacks and by search, and release removes
 * the event observer and all three Firebase subscriptions.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.comparators.AgendaDateItemComparator;
import com.selnovo.comparators.AgendaItemComparator;
import com.selnovo.comparators.AgendaTimeItemComparator;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Track;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.models.temp.AgendaTimeItem;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IAgendaPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAgendaFragmentView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgendaPresenter implements IConfigurationEventObserver, IAgendaPresenter {

    private IAgendaFragmentView view;
    /**
     * Parses each session's start string with the pattern set in initTimeFormat. It is used only
     * inside the synchronized sessionByTime, so parses never overlap.
     */
    private SimpleDateFormat unixDateFormat;
    /**
     * Keyed by the Firebase session key and holding only sessions of the view's page. The map
     * itself is the lock shared by the session rebuild and by search.
     */
    private HashMap<String, Session> sessions;
    /**
     * Keyed by the Firebase track key. Because it is filled with putAll, its iteration order
     * follows the received map's order.
     */
    private LinkedHashMap<String, Track> tracks;

    /**
     * Both formats come from the current event at construction; if there is no event they stay
     * null and are passed as-is to the CommonUtils formatters.
     */
    private String dateFormat;
    private String timeFormat;

    public AgendaPresenter(IAgendaFragmentView view) {
        this.view = view;
        this.sessions = new HashMap<>();
        // Called before any data arrives, so the formats and parser exist before sessionByTime
        // first runs.
        initTimeFormat();
        this.tracks = new LinkedHashMap<>();
    }

    private void initTimeFormat() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        unixDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (event != null) {
            timeFormat = event.getTimeFormat();
            dateFormat = event.getDateFormat();
        }
    }

    @Override
    public void getData() {
        // Add presenter observer to event data wrapper
        // In order to receive event when event configuration is updated
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        // Get data
        HCApplication.addTaskToExecutor(new GetDataRunnable());

        // The progress dialog is shown only while no sessions are loaded; later calls refresh
        // quietly. It is dismissed by a failure callback or by the attendee callback.
        if (sessions.size() == 0)
            view.showProgressDialog();
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        // The tracks path is listed as well, in case tracks have not arrived yet.
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getTracksPath());
        // Removes the sessions and attendee subscriptions that the callback chain may have left
        // active.
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getSessionsPath());
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getSessionsAttendees());
    }

    @Override
    public void getSearchResult(String searchText) {
        // Search runs on the executor and works on whatever sessions are loaded at that moment.
        HCApplication.addTaskToExecutor(new GetSearchResultRunnable(searchText));
    }

    @Override
    public void notifyUpdate(Event event) {
        // A null event is ignored, so the view keeps its current colours.
        if (event != null) {
            view.applyColorScheme(event.getColourScheme());
        }
    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            // Only tracks are requested here; each later subscription is started from the previous
            // callback.
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // Get tracks first, sessions are loaded after them
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getTracksPath(),
                    new GetTrackCallback(), Track.class);
        }

        /**
         * Each track gets System.nanoTime() as its id at assignment time, so ids change on every
         * load. The Firebase key is kept separately as the track key.
         */
        private void setTrackId(HashMap<String, Track> tracks) {
            Track agendaItem;
            for (String key : tracks.keySet()) {
                agendaItem = tracks.get(key);
                agendaItem.setId(System.nanoTime());
                agendaItem.setKey(key);
            }
        }

        private class GetTrackCallback implements IFirebaseManager.OnItemsResultCallback<Track> {

            @Override
            public void onItemsResult(HashMap<String, Track> hashMap) {
                FireBaseManager firebaseManager = FireBaseManager.getInstance();
                // Unsubscribing at once makes this a one-time read of tracks per getData; later
                // track edits do not restart the chain.
                firebaseManager.unSubscribe(firebaseManager.getPathManager().getTracksPath());
                // On a null map the chain stops here: sessions are not requested and nothing here
                // dismisses the progress dialog.
                if (hashMap != null) {
                    // Clearing before putAll replaces the previous load instead of merging with
                    // it.
                    AgendaPresenter.this.tracks.clear();
                    AgendaPresenter.this.tracks.putAll(hashMap);
                    setTrackId(tracks);
                    // Sessions are requested only after tracks are stored, so setSessionTrack can
                    // find every track by its key.
                    firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getSessionsPath(),
                            new GetSessionsCallback(), Session.class);
                }
            }

            @Override
            public void onFailure() {
                // A track failure ends the chain, so only the progress dialog is handled.
                view.dismissProgressDialog();
            }

        }

        private class GetSessionsCallback implements IFirebaseManager.OnItemsResultCallback<Session> {

            @Override
            public void onItemsResult(HashMap<String, Session> sessionHashMap) {
                if (sessionHashMap != null) {
                    // Sessions from every page arrive; only those whose pageId equals this view's
                    // page id are kept.
                    String pageKey = view.getPage().getId();
                    // The rebuild holds the sessions lock so a search never iterates a half-filled
                    // map.
                    synchronized (sessions) {
                        sessions.clear();
                        Session item;
                        // filter sessions it only should have current page key
                        for (String key : sessionHashMap.keySet()) {
                            item = sessionHashMap.get(key);
                            // Sessions with a null pageId are always dropped.
                            if (item.getPageId() != null && item.getPageId().equals(pageKey)) {
                                sessions.put(key, item);
                            }
                        }

                        // Ids are set before tracks are linked; both steps change the session
                        // objects in place.
                        setSessionId(sessions);
                        setSessionTrack(sessions, tracks);
                    }

                    FireBaseManager firebaseManager = FireBaseManager.getInstance();
                    // The old attendee subscription is removed first so repeated session updates
                    // don't stack listeners.
                    firebaseManager.unSubscribe(firebaseManager.getPathManager().getSessionsAttendees());
                    // sub for session attendees
                    firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getSessionsAttendees(),
                            new GetSessionAttendeeCallback());
                }
            }

            @Override
            public void onFailure() {
                // Even after a failure the attendee subscription starts, so the groupings are
                // rebuilt from whatever sessions are already loaded, possibly none.
                view.dismissProgressDialog();
                FireBaseManager firebaseManager = FireBaseManager.getInstance();
                firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getSessionsAttendees(),
                        new GetSessionAttendeeCallback());
            }
        }
    }

    /**
     * Links each session to the track stored under its trackId. For example, a session with
     * trackId "t1" gets the track at key "t1". A null, empty or unknown trackId leaves the
     * session's track as it was.
     */
    private void setSessionTrack(HashMap<String, Session> sessions, HashMap<String, Track> tracks) {
        Session item;
        String trackId;
        Track track;
        // attach the matching track to every session that has a track id
        for (String key : sessions.keySet()) {
            item = sessions.get(key);
            trackId = item.getTrackId();

            if (trackId != null && !trackId.isEmpty()) {
                track = tracks.get(trackId);
                if (track != null) {
                    sessions.get(key).setTrack(track);
                }
            }
        }
    }

    /**
     * The Firebase key becomes the session id, so the ids in the view match the keys of the
     * sessions map.
     */
    private void setSessionId(HashMap<String, Session> sessions) {
        Session agendaItem;
        for (String key : sessions.keySet()) {
            agendaItem = sessions.get(key);
            agendaItem.setId(key);
        }
    }

    /**
     * Convert list of agendaItems to map
     * where track is key, list of agendaItems is value
     *
     * @param agendaItems List of agendaItems
     * @return map of Track and his items
     * synchronized cause method converts items
     */
    private synchronized LinkedHashMap<Track, List<IAgenda>> sessionByTrack(List<Session> agendaItems) {
        // LinkedHashMap keeps tracks in order of first appearance in the input list; that list
        // comes from HashMap values, so the order isn't fixed.
        LinkedHashMap<Track, List<IAgenda>> trackList = new LinkedHashMap<>();

        Track key;
        // Create map where
        // key is track
        // value contains sessions related to this track
        for (Session agendaItem : agendaItems) {
            key = agendaItem.getTrack();
            // just skip sessions do not have track
            if (key != null) {

                // The stored key is found with indexOf, which compares tracks with equals, and
                // that stored instance is then used for get. The key list is copied again for
                // every session.
                List<Track> keySet = new ArrayList<>(trackList.keySet());
                int index = keySet.indexOf(key);

                if (index != -1) {
                    List<IAgenda> items = trackList.get(keySet.get(index));
                    // The null branch is reached only if a key was stored without a list, which
                    // this method itself never does.
                    if (items != null) {
                        items.add(agendaItem);
                    } else {
                        List<IAgenda> agendaItemList = new ArrayList<>();
                        agendaItemList.add(agendaItem);
                        trackList.put(key, agendaItemList);
                    }
                } else {
                    List<IAgenda> agendaItemList = new ArrayList<>();
                    agendaItemList.add(agendaItem);
                    trackList.put(key, agendaItemList);
                }
            }
        }

        // sort every session tracks by date and time and add dates
        AgendaDateItem date;
        for (Track trackItem : trackList.keySet()) {
            // get track's sessions
            List<IAgenda> sessionList = trackList.get(trackItem);
            // The raw cast works because every list in trackList is an ArrayList of Session
            // created above.
            Map<AgendaDateItem, List<IAgenda>> sessionMap = sessionByTime((ArrayList) sessionList);
            // Add dates and times
            List<IAgenda> sortedList = new ArrayList<>();
            // Get keys - "dates" - from HashMap
            List<AgendaDateItem> keys = new ArrayList<>(sessionMap.keySet());
            // sort "dates" list
            Collections.sort(keys, new AgendaDateItemComparator());
            // iterate each element
            for (AgendaDateItem element : keys) {
                // get items from Map
                List<IAgenda> items = sessionMap.get(element);
                // Each track's list ends up as date item, then time items with their sessions,
                // then the next date, and so on. For example, two days give [dayA, time1, s1,
                // time2, s2, dayB, time3, s3].
                date = element;
                // Add "date" element to list
                sortedList.add(date);
                // Add items to list
                sortedList.addAll(items);
            }
            // Override items of current map value (track)
            sessionList.clear();
            // Add date items and session items combined one list
            sessionList.addAll(sortedList);
        }

        return trackList;
    }

    /**
     * Find AgendaDateItem (session key) by the formatted date
     * If param{@link Set<AgendaDateItem>} do not this item then it's return{@link null}.
     * @param dateKey AgendaDateItem key
     * @param sessionKeys Session keys
     * @return session key or null if do not have
     */
    private AgendaDateItem getAgendaDateKey(AgendaDateItem dateKey, Set<AgendaDateItem> sessionKeys) {
        // Keys are matched by formatted date text, ignoring case, rather than by equals. A linear
        // scan over a copy of the set returns the first match.
        for(AgendaDateItem key : new ArrayList<>(sessionKeys)) {
            if (key.getFormattedDate().equalsIgnoreCase(dateKey.getFormattedDate()))
                return key;
        }
        return null;
    }

    /**
     * Find AgendaTimeItem (session key) by the formmated time
     * If param{@link Set<AgendaTimeItem>} do not this item then it's return{@link null}.
     * @param timeKey AgendaTimeItem key
     * @param sessionKeys Session keys
     * @return session key or null if do not have
     */
    private AgendaTimeItem getAgendaTimeKey(AgendaTimeItem timeKey, Set<AgendaTimeItem> sessionKeys) {
        // Same text match as getAgendaDateKey, but on the formatted time string.
        for(AgendaTimeItem key : new ArrayList<>(sessionKeys)) {
            if (key.getFormattedTime().equalsIgnoreCase(timeKey.getFormattedTime()))
                return key;
        }
        return null;
    }

    /**
     * Convert list of sessions to map
     * where key is date, value is list of sessions which occur at this date
     * Items of every date are ordered by time
     * synchronized cause method converts items
     * @param agendaItems List of agendaItems
     * @return map where key is date, value is list of sessions which occur at this date and sorted by time,
     * or null if a session date can't be parsed
     */
    private synchronized Map<AgendaDateItem, List<IAgenda>> sessionByTime(List<Session> agendaItems) {
        // First pass: groups sessions by formatted day.
        Map<AgendaDateItem, List<IAgenda>> sessionsList = new HashMap<>();

        try {
            // Create map where
            // key is date
            // value contains sessions related to this date
            AgendaDateItem key;
            List<IAgenda> combinedList;
            for (Session agendaItem : agendaItems) {
                key = new AgendaDateItem();
                // get session's date
                Date date = unixDateFormat.parse(agendaItem.getStartDateTimeUnix());
                // The parsed start time is also stored on the session, for later sorting and
                // display.
                agendaItem.setDate(date);
                // format date
                String strippedDate = CommonUtils.getAggendaDate(dateFormat, date.getTime());
                // A new key is added only when no existing key has the same formatted date. For
                // example, sessions at 09:30 and 14:00 on one day share the key made for whichever
                // came first, which keeps that session's millis.
                key.setFormattedDate(strippedDate);
                key.setDate(date.getTime());

                AgendaDateItem oldKey = getAgendaDateKey(key, sessionsList.keySet());

                if (oldKey != null) {
                    combinedList = sessionsList.get(oldKey);

                    if (combinedList != null) {
                        combinedList.add(agendaItem);
                    } else {
                        combinedList = new ArrayList<>();
                        combinedList.add(agendaItem);

                        sessionsList.put(oldKey, combinedList);
                    }
                } else {
                    combinedList = new ArrayList<>();
                    combinedList.add(agendaItem);

                    sessionsList.put(key, combinedList);
                }
            }

        } catch (ParseException e) {
            // A parse failure stops the first pass; days already grouped stay in sessionsList and
            // the second pass still runs over them.
            e.printStackTrace();
        }

        // Second pass: within each day, groups sessions by formatted time and sorts them.
        Map<AgendaDateItem, List<IAgenda>> map = null;
        AgendaTimeItem timeItem;
        try {
            map = new HashMap<>();
            Map<AgendaTimeItem, List<Session>> formattedList;
            for (AgendaDateItem item : sessionsList.keySet()) {
                formattedList = new HashMap<>();
                // The raw cast holds because the first pass put only Session objects into these
                // lists.
                List<Session> sessions = (List) sessionsList.get(item);
                for (Session agendaItem : sessions) {
                    timeItem = new AgendaTimeItem();
                    // get session's date
                    Date date = unixDateFormat.parse(agendaItem.getStartDateTimeUnix());
                    agendaItem.setDate(date);
                    // The regional time text is the grouping key, so two sessions both shown as
                    // "10:00" fall under one time header.
                    timeItem.setFormattedTime(CommonUtils.getRegionalTime(timeFormat, date.getTime()));
                    timeItem.setTime(date.getTime());

                    AgendaTimeItem oldTime = getAgendaTimeKey(timeItem, formattedList.keySet());

                    if (oldTime != null) {
                        List<Session> combiningList = formattedList.get(oldTime);
                        if (combiningList != null) {
                            combiningList.add(agendaItem);
                        } else {
                            combiningList = new ArrayList<>();
                            combiningList.add(agendaItem);
                            formattedList.put(oldTime, combiningList);
                        }
                    } else {
                        List<Session> combiningList = new ArrayList<>();
                        combiningList.add(agendaItem);
                        formattedList.put(timeItem, combiningList);
                    }
                }

                List<IAgenda> sortedList = new ArrayList<>();
                List<AgendaTimeItem> times = new ArrayList<>(formattedList.keySet());
                // Time headers are sorted by AgendaTimeItemComparator, and sessions under each
                // header by AgendaItemComparator, giving time, sessions, time, sessions.
                Collections.sort(times, new AgendaTimeItemComparator());

                for(AgendaTimeItem element : times) {
                    sortedList.add(element);
                    List<Session> values = formattedList.get(element);
                    Collections.sort(values, new AgendaItemComparator());
                    sortedList.addAll(values);
                }

                map.put(item, sortedList);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure in the second pass returns null, and callers pass that null straight
            // to the view.
            map = null;
        }

        return map;
    }

    /**
     * The last step of the load chain: it filters attendee data and pushes all groupings to the
     * view.
     */
    private class GetSessionAttendeeCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap hashMap) {

            // Stays empty when no attendee data arrives, so the view still receives a map.
            HashMap<String, HashMap<String, Boolean>> resultMap = new HashMap<>();
            if (hashMap != null) {
                HashMap<String, Boolean> item;
                for (Object key : hashMap.keySet()) {
                    // Just skip these attendees which do not relate to the loaded sessions
                    if (sessions.containsKey(key)) {
                        // Each value is cast to a map of String to Boolean; only keys of loaded
                        // sessions get this far.
                        item = (HashMap<String, Boolean>) hashMap.get(key);
                        resultMap.put((String) key, item);
                    }
                }

                // Both groupings are built from fresh copies of the session values; sessionByTrack
                // reorders only the lists it creates itself.
                Map<AgendaDateItem, List<IAgenda>> sessionByTime = sessionByTime(new ArrayList<>(sessions.values()));
                LinkedHashMap<Track, List<IAgenda>> trackHashMap = sessionByTrack(new ArrayList<>(sessions.values()));

                view.setAttendeeOfSession(resultMap);
                view.updateByTimeData(sessionByTime, sessions);
                // "My agenda" gets the same by-time map as the time view.
                view.updateMyAgendaData(sessionByTime, sessions);
                view.updateByTrackData(trackHashMap, sessions);
                view.dismissProgressDialog();
            } else {
                // Without attendee data the view gets the same updates, with an empty attendee
                // map.
                Map<AgendaDateItem, List<IAgenda>> sessionByTime = sessionByTime(new ArrayList<>(sessions.values()));
                LinkedHashMap<Track, List<IAgenda>> trackHashMap = sessionByTrack(new ArrayList<>(sessions.values()));

                view.setAttendeeOfSession(resultMap);
                view.updateByTimeData(sessionByTime, sessions);
                view.updateMyAgendaData(sessionByTime, sessions);
                view.updateByTrackData(trackHashMap, sessions);
                view.dismissProgressDialog();
            }
        }


        /**
         * A failure gives no view update, and nothing here dismisses the progress dialog.
         */
        @Override
        public void onFailure() {
        }
    }

    private class GetSearchResultRunnable implements Runnable {

        private String searchText;

        public GetSearchResultRunnable(String searchText) {
            // The text is trimmed and lowercased once, so matching ignores case and outer spaces;
            // it must not be null.
            this.searchText = searchText.trim().toLowerCase();
        }

        @Override
        public void run() {
            Session session;
            HashMap<String, Session> foundSessions = new HashMap<>();

            synchronized (sessions) {
            if (searchText.isEmpty()) {
                // Empty search text returns every loaded session.
                foundSessions.putAll(sessions);
            } else {
                for(String key : sessions.keySet()) {
                    session = sessions.get(key);

                    // Because && binds tighter than ||, a session matches when either its title or
                    // its description contains the text, and null fields are skipped. For example,
                    // "key" matches a title "Keynote".
                    if (session != null
                            && (session.getTitle() != null
                            && session.getTitle().trim().toLowerCase().contains(searchText)
                            || session.getDescription() != null
                            && session.getDescription().trim().toLowerCase().contains(searchText))) {
                        foundSessions.put(key, session);
                    }
                }
            }
            }

            // Grouping runs outside the lock on a copy of the found sessions. The view gets the
            // filtered groupings plus the full sessions map, and "my agenda" is not updated.
            Map<AgendaDateItem, List<IAgenda>> sessionByTime = sessionByTime(new ArrayList<>(foundSessions.values()));
            LinkedHashMap<Track, List<IAgenda>>  trackHashMap = sessionByTrack(new ArrayList<>(foundSessions.values()));
            view.updateByTimeData(sessionByTime, sessions);
            view.updateByTrackData(trackHashMap, sessions);
        }
    }
}
