/*
 * Shows the user's saved exhibitors for the page the view is on. getData registers for event and
 * exhibitor updates. Each exhibitor update keeps only the current page's exhibitors, then
 * subscribes to the user's scanned exhibitor and sponsor paths in Firebase. Those callbacks
 * refresh the shared id lists in HCApplication and rebuild filteredExhibitor from the page list in
 * myExhibitorIds order. searchData filters that rebuilt list by title or description, and release
 * removes both observers and both Firebase subscriptions.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.Exhibitor.EventExhibitorsFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.Page;
import com.selnovo.observables.IEventExhibitorObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IMyExhibitorPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IMyExhibitorsFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyExhibitorsPresenter implements IEventExhibitorObserver,
        IConfigurationEventObserver, IMyExhibitorPresenter {

    private static final String TAG = "AllExhibitorsPresenter";
    private IMyExhibitorsFragmentView view;
    /**
     * Exhibitors of the current page, refilled under their own lock on the executor and read by
     * the Firebase callbacks.
     */
    private List<Exhibitor> exhibitors;
    /**
     * Page exhibitors whose ids appear in myExhibitorIds, in that list's order; searches run over
     * this list.
     */
    private List<Exhibitor> filteredExhibitor;

    public MyExhibitorsPresenter(IMyExhibitorsFragmentView view) {
        this.view = view;
        exhibitors = new ArrayList<>();
        filteredExhibitor = new ArrayList<>();
    }

    @Override
    public void getData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addExhibitorsObserver(this);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeExhibitorsObserver(this);
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().
                getPathManager().getScannedExhibitor(
                AppSingleton.getInstance().getProfile().getUserId()));

        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().
                getPathManager().getScannedSponser(AppSingleton.getInstance().
                getProfile().getUserId()));
    }

    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            view.updateUI();
        }
    }

    @Override
    public void notifyExhibitorsUpdate(final List<Exhibitor> newExhibitors) {

        // The progress dialog is shown only while the exhibitors fragment is current and nothing
        // has loaded yet; showMyExhibitor dismisses it.
        if(HCApplication.currentFrag != null
                && HCApplication.currentFrag.equalsIgnoreCase(EventExhibitorsFragment.class.getSimpleName())) {
            if (exhibitors.size() == 0) {
                this.view.showProgressDialog();
                Log.e(TAG, "getData: in if myexhibitor" + exhibitors.size());
            } else
                Log.e(TAG, "getData: in else myexhibitor" + exhibitors.size());
        }


        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled under the list's own lock, which showMyExhibitor also takes
                // while reading it.
                synchronized (exhibitors) {
                    exhibitors.clear();
                    exhibitors.addAll(filterForCurrentPage(newExhibitors));
                }
                // Both subscriptions are made again on each exhibitor update; release unsubscribes
                // the same two paths.
                FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().
                        getPathManager().getScannedExhibitor(
                        AppSingleton.getInstance().getProfile().getUserId()),
                        new GetMyExhibitorCallback());

                FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.
                        getInstance().getPathManager().getScannedSponser(
                        AppSingleton.getInstance().getProfile().getUserId()),
                        new GetMySponsorCallback());
            }

            private List<Exhibitor> filterForCurrentPage(List<Exhibitor> allExhibitors) {
                List<Exhibitor> filteredLists = new ArrayList<>();
                Page currentPage = view.getPage();
                for (Exhibitor exhibitor : allExhibitors) {
                    // A null page keeps no exhibitors, and page ids are compared without regard to
                    // case.
                    if (currentPage != null && exhibitor.getPageId().equalsIgnoreCase(
                            currentPage.getId())) {
                        filteredLists.add(exhibitor);
                    }
                }
                return filteredLists;
            }
        });
    }

    @Override
    public void searchData(String text) {
        HCApplication.addTaskToExecutor(new SearchRunnable(text));
    }

    /**
     * Indexes the exhibitors by id, then walks myExhibitorIds so the result follows that order,
     * skipping ids with no match: ids [x, y] with only y on this page give [y].
     */
    private void showMyExhibitor(List<Exhibitor> _exhibitors) {
        Log.v("exhibitors", "SIZE IS " + Integer.toString(_exhibitors.size()));
        HashMap<String, Exhibitor> map = new HashMap<>();
        synchronized (_exhibitors) {
            for (Exhibitor exhibitor : _exhibitors) {
                map.put(exhibitor.getId(), exhibitor);
            }
        }
        // Assigning a new list leaves any list already handed to the view or to a running search
        // unchanged.
        filteredExhibitor = new ArrayList<>();
        for (String exId : HCApplication.myExhibitorIds) {
            Exhibitor e = map.get(exId);
            if (e != null) {
                filteredExhibitor.add(e);
            }
        }
        this.view.updateData(filteredExhibitor);
        this.view.dismissProgressDialog();
    }

    private class GetMyExhibitorCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap map) {
            if (map != null) {
                // A null map clears the ids, so the view gets an empty list and the dialog is
                // still dismissed.
                HCApplication.myExhibitorIds.clear();
                for (Object key : map.keySet()) {
                    HCApplication.myExhibitorIds.add((String) key);
                }
                showMyExhibitor(exhibitors);
            }else {
                HCApplication.myExhibitorIds.clear();
                showMyExhibitor(exhibitors);
            }

            Log.e(TAG, "GetMyExhibitorCallback: called");


        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: ");
        }
    }

    private class GetMySponsorCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap map) {
            if (map != null) {
                // Sponsor ids go to mySponsorIds; the rebuild that follows still selects from the
                // page list by myExhibitorIds.
                HCApplication.mySponsorIds.clear();
                for (Object key : map.keySet()) {
                    HCApplication.mySponsorIds.add((String) key);
                }
                showMyExhibitor(exhibitors);
                Log.e(TAG, "GetMySponsorCallback: called");
            }else{
                HCApplication.mySponsorIds.clear();
                showMyExhibitor(exhibitors);
            }
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: ");
        }
    }

    private class SearchRunnable implements Runnable {

        private String searchText;

        public SearchRunnable(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // An empty query shows the saved list itself; otherwise title or description must
            // contain the query, compared after trimming and lowercasing both sides.
            if (searchText.isEmpty()) {
                view.updateData(filteredExhibitor);
            } else {
                view.updateData(filterData(filteredExhibitor, searchText));
            }
        }

        private List<Exhibitor> filterData(List<Exhibitor> list, String newText) {
            List<Exhibitor> newList = new ArrayList<>();
            for (Exhibitor exhibitor : list) {
                if (exhibitor.getTitle().trim().toLowerCase().contains(newText.trim().toLowerCase()) ||
                        exhibitor.getDescription().trim().toLowerCase().contains(newText.trim().toLowerCase())) {
                    newList.add(exhibitor);
                }
            }
            return newList;
        }
    }
}
