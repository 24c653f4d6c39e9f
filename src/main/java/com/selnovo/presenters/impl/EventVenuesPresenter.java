package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.interfaces.IEventVenuesPresenter;
import com.selnovo.views.IEventVenuesView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presenter for the venues screen. It shows cached maps at once, then refreshes them once from the
 * maps path.
 */
public class EventVenuesPresenter implements IEventVenuesPresenter {
    private IEventVenuesView view;
    private HashMap<String, EventsMap> maps;

    public EventVenuesPresenter(IEventVenuesView view) {
        this.view = view;
        maps = new HashMap<>();
    }

    /**
     * @description called by the view to get data by runnable task.
     */
    @Override
    public void getData() {
        // A new runnable each call, so every call shows the cache and fetches again.
        Runnable getDataRunnable = new GetDataRunnable();
        HCApplication.addTaskToExecutor(getDataRunnable);
    }

    /**
     * @description called by the presenter to set final Id of object.
     */
    private void setMapId(HashMap<String, EventsMap> data) {
        // Every map gets its key as id. With a page set, only maps whose page_id matches the page
        // id (ignoring case) stay, and a map without a page_id is dropped. Without a page,
        // data is left with every entry.
        HashMap<String, EventsMap> modifiedData = new HashMap<>();
        Page page = view.getPage();
        for (String key : data.keySet()) {
            EventsMap eventsMap = data.get(key);
            eventsMap.setId(key);
            if (page != null && eventsMap.getPage_id() != null
                    && eventsMap.getPage_id().equalsIgnoreCase(page.getId())) {
                modifiedData.put(key, eventsMap);
            }
        }
        if (page != null) {
            data.clear();
            data.putAll(modifiedData);
        }
    }

    private class GetDataRunnable implements Runnable {
        @Override
        public void run() {

            // On the first run the cache is empty, so the view gets an empty list before the fetch
            // returns.
            if (maps != null) {
                view.showVenues(new ArrayList<>(maps.values()));
            }

            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getMapsPath()
                    , new IFirebaseManager.OnItemsResultCallback<EventsMap>() {
                        @Override
                        public void onItemsResult(HashMap<String, EventsMap> data) {
                            // Unsubscribed on both result and failure, so each fetch answers once.
                            firebaseManager.unSubscribe(firebaseManager.getPathManager().getMapsPath());
                            if (data != null) {
                                // The cache is replaced wholesale and then filtered in place by
                                // setMapId.
                                maps.clear();
                                maps.putAll(data);
                                setMapId(maps);
                                view.showVenues(new ArrayList<>(maps.values()));
                            }
                        }

                        @Override
                        public void onFailure() {
                            firebaseManager.unSubscribe(firebaseManager.getPathManager().getMapsPath());
                        }
                    }, EventsMap.class);
        }
    }
}
