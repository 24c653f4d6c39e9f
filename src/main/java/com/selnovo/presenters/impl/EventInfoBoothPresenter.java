/*
 * Lists the info booths of the view's current page and filters them by title. getData registers
 * with EventDataWrapper, whose notifyInfoBoothUpdate callback rebuilds the data list on the
 * executor: it filters the booths to the page, sorts them with InfoBoothComparator and pushes them
 * to the view. searchData filters that same list in another task, so results reflect the last
 * update received. release unregisters the observer.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.comparators.InfoBoothComparator;
import com.selnovo.fragments.events.EventInfoBoothFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.Page;
import com.selnovo.observers.IEventInfoBoothObserver;
import com.selnovo.presenters.interfaces.IEventInfoBoothPresenter;
import com.selnovo.views.IEventInfoBoothFragView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventInfoBoothPresenter implements IEventInfoBoothObserver, IEventInfoBoothPresenter {
    private static final String TAG = "EventInfoBoothPresenter";

    private IEventInfoBoothFragView view;
    private List<InfoBooth> data;

    public EventInfoBoothPresenter(IEventInfoBoothFragView view) {
        this.view = view;
    }


    @Override
    public void getData() {
        EventDataWrapper.getInstance().addInfoBoothObserver(this);
        // The progress dialog appears only while the info booth fragment is current and no booths
        // are held yet. The next notifyInfoBoothUpdate dismisses it.
        if (HCApplication.currentFrag != null && HCApplication.currentFrag.
                equalsIgnoreCase(EventInfoBoothFragment.class.getSimpleName())) {
            if (data == null || (data != null && data.isEmpty())) {
                view.showProgressDialog();
            } else {
                Log.e(TAG, "getData: in else infobooth" + this.data.size());
            }
        }

    }


    @Override
    public void searchData(String querySearch) {
        HCApplication.addTaskToExecutor(new SearchRunnable(querySearch));


    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeInfoBoothObserver(this);

    }

    @Override
    public void notifyInfoBoothUpdate(final List<InfoBooth> infoBooths) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                if (infoBooths != null) {
                    // A new list is assigned instead of clearing the old one, so a search already
                    // iterating the previous list does not see it change.
                    data = new ArrayList<>();
                    data.addAll(new ArrayList<InfoBooth>(filterInfoBoothByPage(infoBooths)));
                    Collections.sort(data, new InfoBoothComparator());
                    view.updateData(data);
                    Log.e(TAG, "run: items" + infoBooths.size() + " && data " + data.size());
                }
                // This also runs for a null list, so a null update still ends the progress dialog.
                view.dismissProgressDialog();


            }

        });
    }

    /**
     * With no page, every booth is dropped and the result is empty. Page ids are compared ignoring
     * case.
     */
    private List<InfoBooth> filterInfoBoothByPage(List<InfoBooth> inputInfoBooths) {

        List<InfoBooth> outputInfoBooths = new ArrayList<>();
        Page page = view.getPage();

        for (InfoBooth booth : inputInfoBooths) {
            if (page != null && booth.getPageId().equalsIgnoreCase(page.getId())) {
                outputInfoBooths.add(booth);
            }

        }

        return outputInfoBooths;


    }

    private class SearchRunnable implements Runnable {
        /**
         * Holds the query. It shadows the presenter's data list, which is reached as
         * EventInfoBoothPresenter.this.data.
         */
        private String data;

        public SearchRunnable(String data) {

            this.data = data;
        }

        @Override
        public void run() {
            // An empty query restores the full list. If no list has arrived yet, nothing is sent.
            if (data.isEmpty()) {
                if (EventInfoBoothPresenter.this.data != null)
                    view.updateData(EventInfoBoothPresenter.this.data);
            } else {
                if (EventInfoBoothPresenter.this.data != null)
                    view.updateData(filterData(EventInfoBoothPresenter.this.data, data));
            }
        }

        private List<InfoBooth> filterData(List<InfoBooth> unFilteredList, String data) {
            List<InfoBooth> filteredList = new ArrayList<>();
            for (InfoBooth infoBooth : unFilteredList) {
                // Both sides are trimmed and lower-cased, so the query " food " matches the title
                // "Food Court".
                if (infoBooth.getTitle().trim().toLowerCase().contains(data.trim().toLowerCase()))
                    filteredList.add(infoBooth);
            }
            return filteredList;
        }
    }
}
