/*
 * Presents the list of exhibitors for one page with search. getData registers for configuration
 * and exhibitor events and shows a progress dialog while nothing has arrived. Each exhibitor
 * update is handled on the executor: it is filtered to the view's current page, stored in the
 * shared list and pushed to the view. Searches also run on the executor and filter that same list;
 * both runnables lock on the list, so a search never reads it half rebuilt. release unregisters
 * both observers.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.Exhibitor.EventExhibitorsFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.Page;
import com.selnovo.observables.IEventExhibitorObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IExhibitorsPresenter;
import com.selnovo.views.IExhibitorsFragmentView;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorsPresenter implements IEventExhibitorObserver, IConfigurationEventObserver,IExhibitorsPresenter{
    private static final String TAG = "AllExhibitorsPresenter";
    private IExhibitorsFragmentView view;
    /**
     * Holds the current page's exhibitors from the last update; it is never reassigned, so it
     * serves as a stable lock for both runnables.
     */
    private List<Exhibitor> exhibitors;

    public ExhibitorsPresenter(IExhibitorsFragmentView view){
        this.view = view;
        this.exhibitors = new ArrayList<>();
    }

    @Override
    public void getData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addExhibitorsObserver(this);

        // The dialog appears only when the exhibitors fragment is current (compared by simple
        // class name, ignoring case) and no data has been received yet; notifyExhibitorsUpdate
        // dismisses it.
        if (HCApplication.currentFrag!=null && HCApplication.currentFrag.equalsIgnoreCase(EventExhibitorsFragment.class.getSimpleName())) {
            if (exhibitors.size() == 0) {
                view.showProgressDialog();
                Log.e(TAG, "getData: in if exhibitor" + exhibitors.size());
            } else {
                Log.e(TAG, "getData: in else exhibitor" + exhibitors.size() );
            }
        }
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeExhibitorsObserver(this);
    }

    @Override
    public void notifyUpdate(Event data) {
        if( data!=null ){
            // A configuration event with a non-null event only asks the view to redraw.
            view.updateUI();
        }
    }

    @Override
    public void notifyExhibitorsUpdate(final List<Exhibitor> data) {

        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and refilled under its lock, so a concurrent SearchRunnable
                // waits for the complete list.
                synchronized (exhibitors) {
                    exhibitors.clear();
                    List<Exhibitor> newExhibitor = filterForCurrentPage(data);
                    if (exhibitors.size() == 0) {
                        exhibitors.addAll(newExhibitor);
                    } else {
                        exhibitors.clear();
                        exhibitors.addAll(newExhibitor);
                    }
                    view.updateData(exhibitors);
                }
                // Dismissed after every update, even when the filtered list is empty.
                view.dismissProgressDialog();
            }

            // Keeps exhibitors whose page id equals the view's page id ignoring case; if the view
            // has no page, the result is empty and the view shows no exhibitors.
            private List<Exhibitor> filterForCurrentPage(List<Exhibitor> data) {
                List<Exhibitor> pageResults = new ArrayList<>();

                Page currentPage = view.getPage();
                for (Exhibitor exhibitor : data) {

                    if (currentPage != null && exhibitor.getPageId().equalsIgnoreCase(currentPage.getId())) {
                        pageResults.add(exhibitor);
                    }
                }
                return pageResults;
            }
        });
    }

    private class SearchRunnable implements Runnable {
        private String text;

        public SearchRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            synchronized (exhibitors) {
                // Only truly empty text shows the full list; text of spaces reaches filterData,
                // trims to "", and matches every exhibitor because any string contains "".
                if( text.isEmpty() ){
                    view.updateData(exhibitors);
                } else{
                    view.updateData(filterData(exhibitors, text));
                }
            }
        }

        private List<Exhibitor> filterData(List<Exhibitor> data,String text){
            List<Exhibitor> pageResults = new ArrayList<>();
            for(Exhibitor exhibitor: data){
                // Case-insensitive substring match on the trimmed title or description, so a
                // search for " Solar " matches the title "Solarix Ltd".
                if (exhibitor.getTitle().trim().toLowerCase().contains(text.trim().toLowerCase()) || exhibitor.getDescription().trim().toLowerCase().contains(text.trim().toLowerCase())){
                    pageResults.add(exhibitor);
                }
            }
            return pageResults;
        }
    }

    @Override
    public void searchData(String text) {
        // Each search is queued on the executor, so the view receives its results asynchronously.
        HCApplication.addTaskToExecutor(new SearchRunnable(text));
    }

}
