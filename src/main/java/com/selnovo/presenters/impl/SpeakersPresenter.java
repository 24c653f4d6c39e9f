/*
 * Backs a speakers screen. getData subscribes to event configuration and speaker updates, and
 * release unsubscribes from both. Configuration updates only pass the event's colour scheme to the
 * view. Each speaker update goes to the HCApplication executor, which keeps only the speakers of
 * the view's current page, decodes their Base64 icons, groups them by the first character of their
 * title and stores the grouping in the speakers field. searchData then filters that stored
 * grouping on the executor and hands the result to the view.
 */
package com.selnovo.presenters.impl;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.EventSpeakersFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Speaker;
import com.selnovo.observables.IEventSpeakerObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.ISpeakersPresenter;
import com.selnovo.views.ISpeakersFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speakers Screen Presenter
 *
 */

public class SpeakersPresenter implements IEventSpeakerObserver, IConfigurationEventObserver, ISpeakersPresenter {
    private static final String TAG = "SpeakersPresenter";

    /**
     * Grouped speakers keyed by the first character of the trimmed title with Unicode control
     * characters removed. Each PrepareSpeakersRunnable run replaces the whole map, and
     * SearchRunnable reads whatever map is stored at that moment.
     */
    private Map<String, List<Speaker>> speakers;
    private ISpeakersFragmentView view;

    public SpeakersPresenter(ISpeakersFragmentView view) {
        this.view = view;
        speakers = new HashMap<>();
    }

    @Override
    public void getData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addSpeakersObserver(this);
    }

    @Override
    public void searchData(String s) {
        // The search runs on the executor against the last stored grouping, so a search made
        // before any speaker update sees the empty map created in the constructor.
        HCApplication.addTaskToExecutor(new SearchRunnable(s));
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeSpeakersObserver(this);
    }

    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            view.applyColorScheme(event.getColourScheme());
        }
    }

    @Override
    public void notifySpeakersUpdate(ConcurrentHashMap<String, Speaker> speakers) {
        // The progress dialog is only shown while this fragment is current and no grouping exists
        // yet; PrepareSpeakersRunnable dismisses it once the grouping reaches the view.
        if (HCApplication.currentFrag != null && HCApplication.currentFrag.equalsIgnoreCase(EventSpeakersFragment.class.getSimpleName())) {
            if (this.speakers.size() == 0) {
                view.showProgressDialog();
                Log.e(TAG, "getData: in if speakers" + speakers.size());
            } else {
                Log.e(TAG, "getData: in else speakers" + speakers.size());
            }
        }
        // The received map itself is handed on, and setSpeakerData later rewrites it in place.
        HCApplication.addTaskToExecutor(new PrepareSpeakersRunnable(speakers));
    }

    private class PrepareSpeakersRunnable implements Runnable {
        private ConcurrentHashMap<String, Speaker> receivedSpeakers;

        public PrepareSpeakersRunnable(ConcurrentHashMap<String, Speaker> receivedSpeakers) {
            this.receivedSpeakers = receivedSpeakers;
        }

        @Override
        public void run() {
            // This must come before the values are copied, because it shrinks receivedSpeakers to
            // the current page's speakers.
            setSpeakerData(receivedSpeakers);

            List<Speaker> sortedSpeakers = new ArrayList<>(receivedSpeakers.values());
            speakers = sortData(sortedSpeakers);

            //pass data to view
            view.updateData(speakers);
            view.dismissProgressDialog();
        }

        /**
         * Every speaker gets its map key as its user id, even one that is then dropped. Only
         * speakers whose pageId matches the page id, ignoring case, are kept, so a null page
         * leaves the map empty. For example, with page "P1", a speaker with pageId "p1" is kept
         * and one with a null pageId is dropped. An icon that fails to decode is logged and leaves
         * that bitmap unset.
         */
        private void setSpeakerData(ConcurrentHashMap<String, Speaker> receivedSpeakers) {
            HashMap<String, Speaker> tempMap = new HashMap<String, Speaker>();
            Page currentPage = view.getPage();
            for (String key : receivedSpeakers.keySet()) {
                Speaker currentSpeaker = receivedSpeakers.get(key);
                currentSpeaker.setUserId(key);

                if (currentPage != null) {
                    if (currentSpeaker.getPageId() != null && currentSpeaker.getPageId()
                            .equalsIgnoreCase(currentPage.getId())) {
                        if (currentSpeaker.getIconSmall() != null && !currentSpeaker.getIconSmall()
                                .isEmpty()) {
                            try {
                                byte[] decodedString = Base64.decode(currentSpeaker.getIconSmall(), Base64.DEFAULT);
                                currentSpeaker.setSmallIconBitmap(BitmapFactory.decodeByteArray(decodedString, 0,
                                        decodedString.length));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (currentSpeaker.getIcon() != null && !currentSpeaker.getIcon().isEmpty()) {
                            try {
                                byte[] decodedString = Base64.decode(currentSpeaker.getIcon(), Base64.DEFAULT);
                                currentSpeaker.setFullIconBitmap(BitmapFactory.decodeByteArray(decodedString, 0,
                                        decodedString.length));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        tempMap.put(key, currentSpeaker);
                    }
                }
            }
            // Clearing and refilling the same map, rather than returning a new one, lets run read
            // the filtered speakers from the reference it already holds.
            receivedSpeakers.clear();
            receivedSpeakers.putAll(tempMap);
        }

        /**
         * Works in two passes: it first collects the first characters in order of first
         * appearance, then scans every speaker once for each of them. For titles "Ann", " Bob" and
         * "Ben", the groups are "A" and "B", giving A→[Ann] and B→[Bob, Ben].
         */
        private Map<String, List<Speaker>> sortData(List<Speaker> speakers) {
            Map<String, List<Speaker>> sortedData = new HashMap<>();
            List<String> groups = new ArrayList<>();
            getGroups(speakers, groups);
            sortData(speakers, sortedData, groups);
            return sortedData;
        }

        private void sortData(List<Speaker> speakers, Map<String, List<Speaker>> sortedData, List<String> groups) {
            for (String currentLetter : groups) {
                List<Speaker> currentSortedSpeakers = new ArrayList<>();
                for (Speaker currentSpeaker : speakers) {
                    // Speakers with a null title, or one that is blank after trimming and removing
                    // control characters, land in no group. The character match ignores case,
                    // while getGroups builds its keys keeping case.
                    if (currentSpeaker.getTitle() != null && !currentSpeaker.getTitle().trim().replaceAll("\\p{C}", "").isEmpty()) {
                        if (currentLetter.equalsIgnoreCase(currentSpeaker.getTitle().trim().replaceAll("\\p{C}", "")
                                .substring(0, 1))) {
                            currentSortedSpeakers.add(currentSpeaker);
                        }
                    }
                }
                sortedData.put(currentLetter, currentSortedSpeakers);
            }
        }

        private void getGroups(List<Speaker> speakers, List<String> groups) {
            for (Speaker currentSpeaker : speakers) {
                String currentTitle = currentSpeaker.getTitle() == null ? null : currentSpeaker.getTitle().trim().replaceAll("\\p{C}", "");
                if (currentTitle != null && !currentTitle.isEmpty()) {
                    String currentLetter = currentTitle.substring(0, 1);
                    // contains is case-sensitive, so a key is added only once for each exact
                    // character.
                    if (!groups.contains(currentLetter)) {
                        groups.add(currentLetter);
                    }
                }
            }
        }
    }

    private class SearchRunnable implements Runnable {
        private String search;

        public SearchRunnable(String search) {
            this.search = search;
        }

        @Override
        public void run() {
            // isEmpty tests the raw text, so "  " still goes through filterData, where it trims to
            // "" and matches every speaker that has any non-null title, description or subtitle.
            if (search.isEmpty()) view.updateData(speakers);
            else view.updateData(filterData(speakers, search));
        }

        /**
         * Keeps the original group keys. A speaker is added when its lowercased title (with
         * control characters removed), description or subtitle contains the trimmed, lowercased
         * query. Groups with no match are left out. For example, the query " AN " becomes "an" and
         * keeps "Ann" under "A".
         */
        private HashMap<String, List<Speaker>> filterData(Map<String, List<Speaker>> speakers, String search) {
            HashMap<String, List<Speaker>> searchedSpeakers = new HashMap<>();
            String searchString = search.trim().toLowerCase();

            for (String firstKey : speakers.keySet()) {
                List<Speaker> temp = speakers.get(firstKey);
                if (temp != null) {
                    for (Speaker currentSpeaker : temp) {
                        boolean canAdd = false;
                        if (currentSpeaker.getTitle() != null && currentSpeaker.getTitle().trim().replaceAll("\\p{C}",
                                "").toLowerCase().contains(searchString)) {
                            canAdd = true;
                        } else if (currentSpeaker.getDescription() != null && currentSpeaker.getDescription().trim()
                                .toLowerCase().contains(searchString)) {
                            canAdd = true;
                        } else if (currentSpeaker.getSubTitle() != null && currentSpeaker.getSubTitle().trim()
                                .toLowerCase().contains(searchString)) {
                            canAdd = true;
                        }

                        if (canAdd) {
                            if (searchedSpeakers.get(firstKey) == null) {
                                List<Speaker> temp2 = new ArrayList<>();
                                temp2.add(currentSpeaker);
                                searchedSpeakers.put(firstKey, temp2);
                            } else {
                                List<Speaker> temp2 = searchedSpeakers.get(firstKey);
                                temp2.add(currentSpeaker);
                            }
                        }
                    }
                }
            }
            return searchedSpeakers;
        }
    }
}
