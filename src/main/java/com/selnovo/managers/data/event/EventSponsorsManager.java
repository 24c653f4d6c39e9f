/*
 * Builds a map from each sponsor category to its sorted list of sponsors, using two
 * FireBaseManager paths (one for sponsors, one for categories), and pushes that map to observers.
 * Each callback stores its own raw data, then regroups all sponsors through getData with the
 * latest copy of the other, so the two results may arrive in either order. Sponsors whose category
 * is unknown, including every sponsor before any categories arrive, go into an Uncategorized
 * group. subscribe, unSubscribe, destroy and both callbacks lock the manager, so regrouping and
 * changes to the observer list do not interleave.
 */
package com.selnovo.managers.data.event;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.SponsorComparator;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventSponsorsManager implements IEventDataManager {

    /**
     * Holds the last sponsors result keyed by sponsor id. The categories callback has no sponsor
     * list of its own, so it regroups from this map.
     */
    private HashMap<String, Sponsor> originData = new HashMap<String, Sponsor>();

    private static EventSponsorsManager sInstance;

    /**
     * Holds the grouped result handed to observers. It is cleared and refilled in place rather
     * than replaced, so observers holding it see each regroup.
     */
    private HashMap<SponsorCategory, List<Sponsor>> sponsors = new HashMap<SponsorCategory, List<Sponsor>>();

    /**
     * Holds the last categories result keyed by category id, which getData matches against each
     * sponsor's getCategoryId.
     */
    private HashMap<String, SponsorCategory> categories = new HashMap<String, SponsorCategory>();

    private List<IEventDataObserver> observers = new ArrayList<IEventDataObserver>();

    private IEventDataManager.Status currentStatus;

    public static EventSponsorsManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventSponsorsManager();
        }
        return sInstance;
    }

    private EventSponsorsManager() { }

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

        // Both paths are subscribed together, and stopListening removes both.
        fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getSponsorsPath(), new GetSponsorsCallback(), Sponsor.class);
        fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getSponsorCategoriesPath(), new GetSponsorCategories(), SponsorCategory.class);
    }

    private void stopListening() {
        currentStatus = IEventDataManager.Status.STOPPED;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();

        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getSponsorsPath());
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getSponsorCategoriesPath());

    }

    @Override
    public synchronized void subscribe(IEventDataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
            observer.notifySponsorsUpdate(sponsors);
        }
    }

    @Override
    public synchronized void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public synchronized void destroy() {
        stopListening();
        observers.clear();
        observers = null;
        sInstance = null;
    }

    private void notifyObservers() {
        // destroy sets observers to null, so this check keeps a callback that runs after destroy
        // from iterating a null list.
        if (observers == null) {
            return;
        }
        for (IEventDataObserver observer : observers) {
            observer.notifySponsorsUpdate(sponsors);
        }
    }

    /**
     * Groups the sponsors by category, appending in list order, so each group keeps the order the
     * caller sorted them into. A sponsor whose category id has no entry in categoriesData goes to
     * an Uncategorized category created anew on each call. For example, the sorted list [s1 in A,
     * s2 with a missing category, s3 in A] gives {A: [s1, s3], Uncategorized: [s2]}.
     */
    private Map<SponsorCategory,List<Sponsor>> getData(HashMap<String, SponsorCategory> categoriesData, List<Sponsor> sponsorData) {
        Map<SponsorCategory,List<Sponsor>> data = new HashMap<SponsorCategory, List<Sponsor>>();

        // The Uncategorized category carries order -1 and a name from the app's string resources.
        // It exists only in the returned map, never in categories.
        SponsorCategory uncategorized = new SponsorCategory();
        uncategorized.setCategoryId("Uncategorized");
        uncategorized.setCategoryOrder(-1L);
        uncategorized.setName(HCApplication.mApplicationContext.getString(R.string.uncategorized));

        for (Sponsor sponsor : sponsorData) {
            SponsorCategory category = categoriesData.get(sponsor.getCategoryId());

            if (category != null) {
                // The first sponsor of a category creates its list, and later sponsors append to
                // it.
                List<Sponsor> item =  data.get(category);
                if (item == null) {
                    item = new ArrayList<Sponsor>();
                    item.add(sponsor);
                    data.put(category, item);
                } else {
                    item.add(sponsor);
                }
            } else {
                List<Sponsor> item =  data.get(uncategorized);
                if (item == null) {
                    item = new ArrayList<Sponsor>();
                    item.add(sponsor);
                    data.put(uncategorized, item);
                } else {
                    item.add(sponsor);
                }
            }
        }
        return data;
    }

    /*############################################### Callbacks ###########################*/
    private class GetSponsorCategories implements IFirebaseManager.OnItemsResultCallback<SponsorCategory> {

        @Override
        public void onItemsResult(HashMap<String, SponsorCategory> itemsMap) {
            // Both callbacks run on pool threads and refill the same maps, so one runs at a time.
            if (itemsMap != null) synchronized (EventSponsorsManager.this) {
                // Map keys are copied onto the categories before they are stored, so each category
                // carries its own id.
                setSponsorCategoryId(itemsMap);

                categories.clear();
                categories.putAll(itemsMap);

                sponsors.clear();
                // Regroups from originData, sorted with SponsorComparator as in the sponsors
                // callback.
                List<Sponsor> list = new ArrayList<Sponsor>(originData.values());
                Collections.sort(list, new SponsorComparator());
                sponsors.putAll(getData(categories, list));

                notifyObservers();
            }
        }

        private void setSponsorCategoryId(HashMap<String, SponsorCategory> itemsMap) {
            for (String key : itemsMap.keySet()) {
                SponsorCategory sponsorCategory = itemsMap.get(key);
                sponsorCategory.setCategoryId(key);
            }
        }

        @Override
        public void onFailure() {

        }
    }

    private class GetSponsorsCallback implements IFirebaseManager.OnItemsResultCallback<Sponsor> {

        @Override
        public void onItemsResult(HashMap<String, Sponsor> itemsMap) {
            // Takes the same lock as the categories callback. A sponsors result that arrives
            // before any categories puts every sponsor under Uncategorized until a categories
            // result regroups them.
            if (itemsMap != null) synchronized (EventSponsorsManager.this) {
                setSponsorId(itemsMap);

                originData.clear();
                originData.putAll(itemsMap);

                sponsors.clear();

                // Sorts before grouping because getData only appends in the order it is given.
                List<Sponsor> list = new ArrayList<Sponsor>(itemsMap.values());
                Collections.sort(list, new SponsorComparator());

                sponsors.putAll(getData(categories, list));

                notifyObservers();
            }
        }

        private void setSponsorId(HashMap<String, Sponsor> itemsMap) {
            for (String key : itemsMap.keySet()) {
                Sponsor sponsor = itemsMap.get(key);
                sponsor.setSponsorId(key);
            }
        }

        @Override
        public void onFailure() {

        }
    }
}
