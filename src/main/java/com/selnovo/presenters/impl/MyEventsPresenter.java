/*
 * Loads the events the user belongs to from Firebase, groups them into past and upcoming by end
 * time, and lets the view search them by title. getData first reads the user's event keys, then
 * fetches the full events list and keeps only the events with those keys. The result is cached in
 * data, so filterData can regroup it without another fetch. Loading and filtering both run on the
 * application executor.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.constants.AppConstants;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.temp.EventGroup;
import com.selnovo.presenters.interfaces.IMyEventsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IMyEventsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyEventsPresenter implements IMyEventsPresenter {

    private IMyEventsView view;
    /**
     * The last loaded events; empty until the first successful load, so filtering before then
     * yields an empty map.
     */
    private List<Event> data;
    private SimpleDateFormat unixTimeFormat;

    public MyEventsPresenter(IMyEventsView view) {
        this.view = view;
        data = new ArrayList<>();
        // Parses end times written as year-month-day hour:minute:second text, read in the device's
        // default time zone.
        unixTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void getData() {
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    /**
     * An event whose end is later than now is upcoming; any other, including one ending exactly
     * now, is past. An event whose end time fails to parse is left out of both groups.
     */
    private Map<EventGroup,List<Event>> sortEvents(List<Event> events){
        Map<EventGroup,List<Event>> mapEvents = new HashMap<>();
        List<Event> listUpcoming = new ArrayList<>();
        List<Event> listPast = new ArrayList<>();
        Date date;
        long now = Calendar.getInstance().getTimeInMillis();
        Event event;
        long time;
        for(int i=0;i<events.size();i++) {
            event = events.get(i);
            try {
                date = unixTimeFormat.parse(event.getEndDateTimeUnix());
                time = date.getTime();
                if (time > now) {
                    listUpcoming.add(event);
                } else {
                    listPast.add(event);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        EventGroup groupUpcoming = new EventGroup();
        groupUpcoming.setName(AppConstants.UPCOMING);

        EventGroup groupPast = new EventGroup();
        groupPast.setName(AppConstants.PAST);

        // Empty groups are not added, so no events gives an empty map rather than two empty
        // groups; HashMap keeps no order between the groups.
        if(!listPast.isEmpty()) {
            mapEvents.put(groupPast, listPast);
        }
        if(!listUpcoming.isEmpty()) {
            mapEvents.put(groupUpcoming, listUpcoming);
        }
        return mapEvents;
    }

    @Override
    public void filterData(final String text) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                // An empty query regroups the full cached list. Otherwise title and query are both
                // lowercased and trimmed, so the query " Expo" becomes "expo" and matches the
                // title "Tech expo".
                if(text.isEmpty()){
                    view.setMyEventsData(sortEvents(data));
                    return;
                }
                List<Event> list = new ArrayList<>();
                for(Event e : data){
                    if(e.getTitle().toLowerCase().trim().contains(text.toLowerCase().trim())){
                        list.add(e);
                    }
                }
                view.setMyEventsData(sortEvents(list));
            }
        });
    }


    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            final FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getEventsOfUser(AppSingleton.getInstance().getProfile().getUserId()), new IFirebaseManager.OnMapResultCallback() {
                @Override
                public void onItemResult(HashMap map) {
                    if(map != null) {
                        List<String> eventsKeys = new ArrayList<>();
                        for (Object k : map.keySet()) {
                            // Values are cast to Boolean and only keys mapped to true are kept; a
                            // null map skips the second fetch and leaves the view unchanged.
                            if ((Boolean) map.get(k)) {
                                eventsKeys.add((String) k);
                            }
                        }
                        // Fetches the whole events list and lets GetDataCallback pick the user's
                        // events by key.
                        firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getEventsListPath(), new GetDataCallback(eventsKeys), Event.class);
                    }
                }

                @Override
                public void onFailure() {
                    view.setMyEventsData(null);
                }
            });
        }

        private class GetDataCallback implements IFirebaseManager.OnItemsResultCallback<Event> {

            private List<String> eventsKeys;

            public GetDataCallback(List<String> eventsKeys){
                this.eventsKeys = eventsKeys;
            }

            @Override
            public void onItemsResult(HashMap<String, Event> map) {
                if(map != null){
                   List<Event> events = new ArrayList<>();
                    // Follows the order of the membership keys and drops keys missing from the
                    // list: keys a, b, c with only a and c present give [a, c].
                    for(String k : eventsKeys){
                        if(map.get(k) != null) {
                            events.add(map.get(k));
                        }
                    }
                    // Cached before display so later filterData calls search this load.
                    data = events;
                    view.setMyEventsData(sortEvents(events));
                }
            }

            @Override
            public void onFailure() { }
        }
    }

}
