/*
 * Shows the sponsors whose ids are in the user's sponsor id list for an event, optionally narrowed
 * by a search term. Sponsor updates from the event data wrapper are copied on an executor into
 * allSponsors, limited to the view's page. Two Firebase subscriptions keyed by the user id then
 * fetch scanned exhibitor and scanned sponsor ids. Their callbacks store the ids in HCApplication
 * and call showMySponsors, which rebuilds mySponsors from allSponsors and hands it to the view;
 * searches filter that cached map. getData starts the flow and release removes both observers and
 * both subscriptions.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.Sponsor.EventMySponsorFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.observables.IEventSponsorObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IMySponsorsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IMySponsorsFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySponsorPresenter implements IEventSponsorObserver, IConfigurationEventObserver, IMySponsorsPresenter {
    private IMySponsorsFragmentView view;
    /**
     * Page-filtered copy of the latest sponsor data; written under the presenter's lock by
     * FilterSponsorRunnable and read by showMySponsors.
     */
    private HashMap<SponsorCategory, List<Sponsor>> allSponsors;
    /**
     * Categories holding at least one sponsor whose id is in HCApplication.mySponsorIds; replaced
     * as a whole by each showMySponsors call and read by searches.
     */
    private HashMap<SponsorCategory, List<Sponsor>> mySponsors = new HashMap<>();
    private static final String TAG = "MySponsorPresenter";

    public MySponsorPresenter(IMySponsorsFragmentView view) {
        this.view = view;
        allSponsors = new HashMap<>();
    }

    @Override
    public void getData() {
        // Registering as sponsors observer is what starts notifyUpdate(HashMap), which drives the
        // whole load chain.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addSponsorsObserver(this);
    }

    @Override
    public void searchData(String searchKey) {
        // Searches run on the shared executor and work only on the mySponsors snapshot, so they
        // show nothing new until a Firebase callback has filled it.
        HCApplication.addTaskToExecutor(new SearchDataRunnable(searchKey));
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeSponsorsObserver(this);

        // Paths are built from the current profile's user id, so the profile must still be set
        // when release runs to match the paths subscribed earlier.
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().
                getScannedExhibitor(AppSingleton.getInstance().getProfile().getUserId()));

        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().
                getScannedSponser(AppSingleton.getInstance().getProfile().getUserId()));
    }

    private class SearchDataRunnable implements Runnable {
        private String searchText;

        public SearchDataRunnable(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // An empty key shows the full cached map rather than running the filter.
            if (searchText.isEmpty()) {
                view.updateData(mySponsors);
            } else {
                view.updateData(filterData(mySponsors, searchText));
            }
        }

        /**
         * Builds a new map, leaving the cached data unchanged; categories with no match are left
         * out, and null category lists are skipped.
         */
        private HashMap<SponsorCategory, List<Sponsor>> filterData(
                HashMap<SponsorCategory, List<Sponsor>> data, String searchKey) {
            HashMap<SponsorCategory, List<Sponsor>> filteredData = new HashMap<>();
            for (SponsorCategory category : data.keySet()) {
                List<Sponsor> sponsors = data.get(category);
                if (sponsors == null) {
                    continue;
                }
                for (Sponsor sponsor : sponsors) {
                    // Match is a case-insensitive substring test after trimming both sides, e.g.
                    // key " Acme " matches title "ACME Corp" because "acme corp" contains "acme".
                    if (sponsor.getTitle().trim().toLowerCase().contains(searchKey.trim().toLowerCase())) {
                        List<Sponsor> foundSponsors = filteredData.get(category);
                        if (foundSponsors == null) {
                            foundSponsors = new ArrayList<>();
                            foundSponsors.add(sponsor);
                            filteredData.put(category, foundSponsors);
                        } else {
                            foundSponsors.add(sponsor);
                        }
                    }
                }
            }
            return filteredData;
        }
    }

    @Override
    public void notifyUpdate(Event event) {
        view.updateUI();
    }

    @Override
    public void notifyUpdate(HashMap<SponsorCategory, List<Sponsor>> data) {
        // The progress dialog is only shown while the sponsors fragment is the current one; the
        // executor task is queued either way.
        if (HCApplication.currentFrag != null &&
                HCApplication.currentFrag.equalsIgnoreCase(EventMySponsorFragment.class.getSimpleName())) {
            // An empty allSponsors means nothing has loaded yet, so this is the first load;
            // showMySponsors later dismisses the dialog.
            if (allSponsors.size() == 0) {
                view.showProgressDialog();
                Log.e(TAG, "getData: in if mysponsor"+ allSponsors.size());
            } else {
                Log.e(TAG, "getData: in else mysponsor"+ allSponsors.size());
            }
        }

        HCApplication.addTaskToExecutor(new FilterSponsorRunnable(data));
    }

    private class FilterSponsorRunnable implements Runnable {
        private HashMap<SponsorCategory, List<Sponsor>> sponsors;

        public FilterSponsorRunnable(HashMap<SponsorCategory, List<Sponsor>> data) {
            this.sponsors = data;
        }

        @Override
        public void run() {
            // Same monitor as the synchronized showMySponsors, so a callback never reads
            // allSponsors while it is half rebuilt.
            synchronized (MySponsorPresenter.this) {
                allSponsors.clear();
                allSponsors.putAll(filterSponsorsByPage(sponsors));
            }
            // Subscriptions are made after allSponsors is filled, so their callbacks filter the
            // fresh data.
            FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance()
                            .getPathManager()
                            .getScannedExhibitor(AppSingleton.getInstance().getProfile().getUserId()),
                    new GetMyExhibitorCallback());

            FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance()
                            .getPathManager()
                            .getScannedSponser(AppSingleton.getInstance().getProfile().getUserId()),
                    new GetMySponsorCallback());
        }
    }

    /**
     * With a page, each category keeps only sponsors whose page id equals the page id, ignoring
     * case; with no page the input map itself is returned unfiltered.
     */
    private HashMap<SponsorCategory, List<Sponsor>> filterSponsorsByPage(HashMap<SponsorCategory, List<Sponsor>> data) {
        HashMap<SponsorCategory, List<Sponsor>> filteredData = new HashMap<>();
        Page page = view.getPage();
        if (page != null) {
            for (SponsorCategory sponsorCategory : data.keySet()) {
                List<Sponsor> sponsors = data.get(sponsorCategory);
                List<Sponsor> filteredSponsors = new ArrayList<>();
                for (Sponsor sponsor : sponsors) {
                    if (sponsor.getPageId().equalsIgnoreCase(page.getId())) {
                        filteredSponsors.add(sponsor);
                    }
                }
                // Categories are kept even when their list ends up empty; showMySponsors drops
                // them later.
                filteredData.put(sponsorCategory, filteredSponsors);
            }
            return filteredData;
        } else {
            return data;
        }
    }

    /**
     * Rebuilds mySponsors from whichever map is passed, using the ids the sponsor callback stored
     * in HCApplication.mySponsorIds.
     */
    private synchronized void showMySponsors(HashMap<SponsorCategory, List<Sponsor>> sponsors) {
        mySponsors = new HashMap<>();
        for (SponsorCategory category : sponsors.keySet()) {
            List<Sponsor> mySponsorsOfCategory = sponsors.get(category);
            List<Sponsor> tempSponsors = new ArrayList<>();
            for (Sponsor sponsor : mySponsorsOfCategory) {
                if (HCApplication.mySponsorIds.contains(sponsor.getSponsorId())) {
                    tempSponsors.add(sponsor);
                }
            }
            // Only non-empty categories go in, so a category with no matching sponsors disappears
            // from the view.
            if (tempSponsors.size() > 0) mySponsors.put(category, tempSponsors);
        }
        view.updateData(mySponsors);
        // Closes the dialog opened on first load; this runs on every rebuild, whether or not one
        // was shown.
        view.dismissProgressDialog();
    }

    private class GetMySponsorCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap map) {
            if (map != null) {
                // The id set is cleared before refilling, so ids removed on the server drop out;
                // only the map keys are used, cast to String.
                HCApplication.mySponsorIds.clear();

                for (Object key : map.keySet()) {
                    HCApplication.mySponsorIds.add((String) key);
                }
                showMySponsors(allSponsors);
                Log.e(TAG, "GetMySponsorCallback: called");
            } else {
                // A null result is treated as having no sponsors, so the view is cleared rather
                // than left stale.
                HCApplication.mySponsorIds.clear();
                showMySponsors(allSponsors);
            }
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: ");
            // On failure the view is refreshed with the ids already held, which also dismisses the
            // progress dialog.
            showMySponsors(allSponsors);
        }
    }

    private class GetMyExhibitorCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap map) {
            if (map != null) {
                // Exhibitor ids are stored for other screens; showMySponsors does not read them
                // but is called again to refresh with current sponsor ids.
                HCApplication.myExhibitorIds.clear();

                for (Object key : map.keySet()) {
                    HCApplication.myExhibitorIds.add((String) key);
                }
                showMySponsors(allSponsors);
            } else {
                HCApplication.myExhibitorIds.clear();
                showMySponsors(allSponsors);
            }
            Log.e(TAG, "GetMyExhibitorCallback: called");
        }

        @Override
        public void onFailure() {
            // Only logs; unlike the sponsor callback, it does not refresh the view.
            Log.e(TAG, "onFailure: ");
        }
    }

}
