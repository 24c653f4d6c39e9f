/*
 * Backs a sponsors screen. getData subscribes to event configuration and sponsor updates, and
 * release unsubscribes from both. Configuration updates only ask the view to refresh its UI. Each
 * sponsor update is filtered on the executor down to the view's current page and copied into the
 * single sortedData map, which is then shown. searchData filters that same map by title. The
 * filter and the search each hold the map's lock while they run.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.Sponsor.EventAllSponsorsFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.observables.IEventSponsorObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.ISponsorsPresenter;
import com.selnovo.views.ISponsorsFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sponsors Screen Presenter
 *
 */
public class SponsorPresenter implements IEventSponsorObserver, IConfigurationEventObserver, ISponsorsPresenter {
    private static final String TAG = "AllSponsorPresenter";

    /**
     * Created once and never replaced, so it serves as the lock for both runnables and is the very
     * map the view gets on an unfiltered display.
     */
    private HashMap<SponsorCategory, List<Sponsor>> sortedData;
    private ISponsorsFragmentView view;

    public SponsorPresenter(ISponsorsFragmentView view) {
        this.view = view;
        sortedData = new HashMap<>();
    }

    @Override
    public void getData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addSponsorsObserver(this);
    }

    @Override
    public void searchData(String s) {
        HCApplication.addTaskToExecutor(new SearchDataRunnable(s));
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeSponsorsObserver(this);
    }

    @Override
    public void notifyUpdate(Event event) {
        view.updateUI();
    }

    @Override
    public void notifyUpdate(HashMap<SponsorCategory, List<Sponsor>> data) {
        if (HCApplication.currentFrag != null && HCApplication.currentFrag.equalsIgnoreCase(EventAllSponsorsFragment
                .class.getSimpleName())) {
            // The progress dialog is shown only while this fragment is current and nothing has
            // been filtered yet; showSponsors dismisses it.
            if (sortedData.size() == 0) {
                view.showProgressDialog();
                Log.e(TAG, "getData: in if sponsor" + sortedData.size());
            } else {
                Log.e(TAG, "getData: in else sponsor" + sortedData.size());
            }
        }
        HCApplication.addTaskToExecutor(new FilterSponsorRunnable(data));
    }

    /**
     * With no page, the input map is returned unchanged, so every sponsor is shown. Otherwise a
     * new map keeps only sponsors whose pageId matches the page id ignoring case, and drops
     * categories left empty. For example, category X with pageIds "p1" and "p2" and page "P1"
     * becomes X→[first sponsor].
     */
    private HashMap<SponsorCategory, List<Sponsor>> filterSponsorsByPage(HashMap<SponsorCategory, List<Sponsor>> data) {
        HashMap<SponsorCategory, List<Sponsor>> tempMap = new HashMap<>();
        Page currentpage = view.getPage();

        if (currentpage != null) {
            for (SponsorCategory sponsorCategory : data.keySet()) {
                List<Sponsor> sponsorsBucket = data.get(sponsorCategory);
                List<Sponsor> updatedSponsorsBucket = new ArrayList<>();

                for (Sponsor sponsor : sponsorsBucket) {
                    if (sponsor.getPageId().equalsIgnoreCase(currentpage.getId())) {
                        updatedSponsorsBucket.add(sponsor);
                    }
                }

                if (updatedSponsorsBucket.size() > 0) {
                    tempMap.put(sponsorCategory, updatedSponsorsBucket);
                }
            }
            return tempMap;
        }
        return data;
    }

    private class SearchDataRunnable implements Runnable {
        private String searchText;

        public SearchDataRunnable(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // The lock is held while the view receives the data, so a refill from
            // FilterSponsorRunnable waits until this display finishes.
            synchronized (sortedData) {
                if (searchText.isEmpty()) {
                    view.updateData(sortedData);
                } else {
                    view.updateData(filterData(sortedData, searchText));
                }
            }
        }

        /**
         * Matches on title alone, trimming and lowercasing both sides. A blank query such as "  "
         * is not empty, so it trims to "" and keeps every sponsor; categories with no match are
         * left out.
         */
        private HashMap<SponsorCategory, List<Sponsor>> filterData(HashMap<SponsorCategory, List<Sponsor>> sortedData,
                                                                   String searchText) {
            HashMap<SponsorCategory, List<Sponsor>> searchedSponsors = new HashMap<>();

            for (SponsorCategory sponsorCategory : sortedData.keySet()) {
                List<Sponsor> sponsorList = sortedData.get(sponsorCategory);
                if (sponsorList != null) {
                    for (Sponsor sponsor : sponsorList) {
                        if (sponsor.getTitle().trim().toLowerCase().contains(searchText.trim().toLowerCase())) {
                            if (searchedSponsors.get(sponsorCategory) == null) {
                                List<Sponsor> temp = new ArrayList<>();
                                temp.add(sponsor);
                                searchedSponsors.put(sponsorCategory, temp);
                            } else {
                                List<Sponsor> temp = searchedSponsors.get(sponsorCategory);
                                temp.add(sponsor);
                            }
                        }
                    }
                }
            }
            return searchedSponsors;
        }
    }

    private class FilterSponsorRunnable implements Runnable {
        private HashMap<SponsorCategory, List<Sponsor>> data;

        public FilterSponsorRunnable(HashMap<SponsorCategory, List<Sponsor>> data) {
            this.data = data;
        }

        @Override
        public void run() {

            // Refilled in place rather than replaced, keeping the one map instance this presenter
            // hands to the view. One filter at a time, so the last one run leaves the latest data.
            synchronized (sortedData) {
                sortedData.clear();
                sortedData.putAll(filterSponsorsByPage(data));
                // Showing the data inside the lock means the view gets this refill before another
                // filter can clear the map.
                showSponsors(sortedData);
            }
        }
    }

    private void showSponsors(HashMap<SponsorCategory, List<Sponsor>> filteredData) {
        view.updateData(filteredData);
        view.dismissProgressDialog();
    }
}
