/*
 * Loads indoor maps and outdoor venue maps for an event screen, caches them, and filters them by
 * search text for the view. getData registers for colour-scheme updates and queues a background
 * task that subscribes to the indoor-maps path. Whether that read succeeds, fails or returns null,
 * its callback unsubscribes and then subscribes to the maps path, so venues are always requested
 * after indoor maps. Both results are stored in the two hash maps, narrowed to the current page
 * when one is set. searchData reads only those caches, so a search before the loads finish sees
 * empty or partial data.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.Page;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventMapPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IEventMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventMapPresenter implements IConfigurationEventObserver, IEventMapPresenter {

    private IEventMapView view;
    private Page page;
    /**
     * Venue maps keyed by id. The whole content is replaced on each venues result and read by
     * SearchDataRunnable.
     */
    private HashMap<String, EventsMap> venuesMap;
    /**
     * Indoor maps keyed by id. The whole content is replaced on each indoor-maps result and read
     * by SearchDataRunnable.
     */
    private HashMap<String, IndoorMap> indoorMapHash;

    public EventMapPresenter(IEventMapView eventMapView, Page page) {
        view = eventMapView;
        this.page = page;

        venuesMap = new HashMap<>();
        indoorMapHash = new HashMap<>();
    }

    @Override
    public void getData() {
        // Colour-scheme changes reach the view through notifyUpdate from here on, until release
        // removes this observer.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);

        // The Firebase subscription is started from the application's executor, not from the
        // caller's thread.
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
    }

    @Override
    public void searchData(String searchQuery) {
        HCApplication.addTaskToExecutor(new SearchDataRunnable(searchQuery));
    }

    @Override
    public void notifyUpdate(Event event) {
        // Null events are ignored, so the view keeps its current colours.
        if (event != null) {
            view.applyEventColorScheme(event.getColourScheme());
        }
    }

    // Assigns ids from the keys and, when a page is set, keeps only the maps of that page
    private void setIndoorMapId(HashMap<String, IndoorMap> result) {
        HashMap<String, IndoorMap> mapsForPage = new HashMap<>();
        for (String id : result.keySet()) {
            IndoorMap indoorMap = result.get(id);
            indoorMap.setId(id);
            if (page != null && indoorMap.getPageId().equalsIgnoreCase(page.getId())) {
                mapsForPage.put(id, indoorMap);
            }
        }

        // The filtering happens in place on the callback's map. For example, keys a and b with
        // only b on the page leave just b, while with no page every entry stays and only gets its
        // id.
        if (page != null) {
            result.clear();
            result.putAll(mapsForPage);
        }
    }

    // Assigns ids from the keys and, when a page is set, keeps only the maps of that page
    private void setMapId(HashMap<String, EventsMap> result) {
        HashMap<String, EventsMap> mapsForPage = new HashMap<>();
        for (String id : result.keySet()) {
            EventsMap map = result.get(id);
            map.setId(id);
            if (page != null && map.getPage_id() != null
                    && map.getPage_id().equalsIgnoreCase(page.getId())) {
                mapsForPage.put(id, map);
            }
        }
        // When a page is set, maps with a null page_id are dropped along with maps from other
        // pages.
        if (page != null) {
            result.clear();
            result.putAll(mapsForPage);
        }
    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager fireBaseManager = FireBaseManager.getInstance();
            // The callback handles the indoor-maps answer and then starts the venues request.
            fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getIndoorMaps(), new GetDataCallback(), IndoorMap.class);
        }
    }

    private class GetDataCallback implements IFirebaseManager.OnItemsResultCallback<IndoorMap> {
        FireBaseManager firebaseManager = FireBaseManager.getInstance();

        @Override
        public void onItemsResult(HashMap<String, IndoorMap> result) {
            // Unsubscribing at once makes this a one-shot read, so later changes at the path do
            // not call back again.
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getIndoorMaps());
            if (result != null) {
                setIndoorMapId(result);
                indoorMapHash.clear();
                indoorMapHash.putAll(result);
                // The loaded results pass true, while searches pass false.
                view.showIndoorMapsData(result, true);
            } else {
                view.showIndoorMapsData(new HashMap<String, IndoorMap>(), true);
            }

            // This is the chained venues request, made after the indoor maps are shown.
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getMapsPath(), new GetVenuesCallback(), EventsMap.class);
        }

        @Override
        public void onFailure() {
            // On failure the view still gets an empty map, and the chain still goes on to the
            // venues request.
            view.showIndoorMapsData(new HashMap<String, IndoorMap>(), true);
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getIndoorMaps());
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getMapsPath(), new GetVenuesCallback(), EventsMap.class);
        }
    }

    private class GetVenuesCallback implements IFirebaseManager.OnItemsResultCallback<EventsMap> {
        FireBaseManager firebaseManager = FireBaseManager.getInstance();

        @Override
        public void onItemsResult(HashMap<String, EventsMap> result) {
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getMapsPath());
            if (result != null) {
                setMapId(result);
                venuesMap.clear();
                venuesMap.putAll(result);
                // The list starts with the event pin, if any, followed by the cached venues in
                // HashMap order.
                List<EventsMap> list = getVenues();
                list.addAll(new ArrayList<>(venuesMap.values()));
                view.showVenues(list);
            } else {
                // A null result leaves the venue cache unchanged, and only the event pin is shown.
                view.showVenues(getVenues());
            }
        }

        @Override
        public void onFailure() {
            view.showVenues(getVenues());
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getMapsPath());
        }

        /**
         * Builds a new list with one pin for the current event. The list is empty when there is no
         * event or either coordinate is exactly 0; for example, latitude 0 with longitude 12 gives
         * an empty list. Callers append to the returned list.
         */
        private List<EventsMap> getVenues() {
            List<EventsMap> list = new ArrayList<>();
            Event event = AppSingleton.getInstance().getCurrentEvent();
            if (event != null && event.getGeoLatitude() != 0 && event.getGeoLongitude() != 0) {
                EventsMap map = new EventsMap();
                map.setGeoLatitude(event.getGeoLatitude());
                map.setGeoLongitude(event.getGeoLongitude());
                map.setDescription(event.getDescription());
                map.setVenue(event.getVenue());
                list.add(map);
            }
            return list;
        }
    }

    private class SearchDataRunnable implements Runnable {
        private String searchQuery;

        public SearchDataRunnable(String searchQuery) {
            this.searchQuery = searchQuery;
        }

        @Override
        public void run() {
            // An empty query shows the full caches again, with the event pin first. A null query
            // would throw here.
            if (searchQuery.isEmpty()) {
                view.showIndoorMapsData(indoorMapHash, false);
                List<EventsMap> list = new GetVenuesCallback().getVenues();
                list.addAll(venuesMap.values());
                view.showVenues(list);
            } else {
                // For a non-empty query, the venue results leave out the event pin.
                view.showIndoorMapsData(filterIndoorMapsData(indoorMapHash, searchQuery), false);
                view.showVenues(filterVenuesData(venuesMap, searchQuery));
            }
        }

        private HashMap<String, IndoorMap> filterIndoorMapsData(HashMap<String, IndoorMap> data, String searchString) {
            HashMap<String, IndoorMap> filteredData = new HashMap<>();
            for (String key : data.keySet()) {
                IndoorMap info = data.get(key);
                if (info != null) {
                    // Matching uses case-sensitive String.contains, so "Hall" matches "Main Hall"
                    // but not "main hall". Title and subtitle are dereferenced without null
                    // checks.
                    if (info.getTitle().contains(searchString) || info.getSubTitle().contains(searchString)) {
                        filteredData.put(key, info);
                    }
                }
            }

            return filteredData;
        }

        private List<EventsMap> filterVenuesData(HashMap<String, EventsMap> data, String searchString) {
            HashMap<String, EventsMap> filteredData = new HashMap<>();
            for (String key : data.keySet()) {
                EventsMap info = data.get(key);
                if (info != null) {
                    // Venues with a null venue name never match.
                    if (info.getVenue() != null && info.getVenue().contains(searchString)) {
                        filteredData.put(key, info);
                    }
                }
            }

            // The list comes back in HashMap iteration order, not sorted.
            return new ArrayList<>(filteredData.values());
        }
    }
}
