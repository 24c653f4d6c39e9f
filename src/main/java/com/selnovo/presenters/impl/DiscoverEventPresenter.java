package com.selnovo.presenters.impl;

import android.content.Context;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IDiscoverEventPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IDiscoverEventView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists LIVE events for discovery, filters them by title and requests access to an event with an
 * access code.
 */
public class DiscoverEventPresenter implements IAppConfigurationDataObserver, IDiscoverEventPresenter
{
    // Stores reference of view that this presenter presenting data to.
    private IDiscoverEventView view;

    // Stores context of application.
    private Context context;

    // Stores events that are live.
    private HashMap<String, Event> events;

    /**
     * Instantiate a new DiscoverEventPresenter for specified view.
     *
     * @param view view for which this presenter is binding.
     */
    public DiscoverEventPresenter(IDiscoverEventView view, Context context)
    {
        this.view = view;
        this.context = context;
        events = new HashMap<>();
    }

    /**
     * Get data to be presented.
     */
    @Override
    public void getData()
    {
        // Register for live App configuration updates.
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);

        // Add task in background thread to get events from firebase database.
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    /**
     * Filter events from specified filter.
     *
     * @param filter String value with which events are going to be filtered.
     */
    @Override
    public void filterData(String filter)
    {
        // Add task in background thread to filter events from specified string.
        HCApplication.addTaskToExecutor(new FilterDataRunnable(filter));
    }

    /**
     * The network call runs on the executor, and the result reaches the view from that thread.
     */
    @Override
    public void getAccess(String id, String accessCode)
    {
        // Add task in background thread to get access for specified event id with specified access code.
        HCApplication.addTaskToExecutor(new GetAccessRunnable(id, accessCode));
    }

    @Override
    public void notifyUpdate(AppConfig config)
    {
        // A null config leaves the current colour scheme unchanged.
        if (config != null)
        {
            view.setColorScheme(config.getColourScheme());
        }
    }

    /**
     * This method is responsible for removing any registration related to this presenter.
     * Call this method before finishing of using this presenter so that this presenter automatically removes all its
     * registration from any other objects.
     */
    @Override
    public void release()
    {
        // Remove registration of this presenter for App configuration updates.
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
    }

    /**
     * Set event id in Event object.
     *
     * @param map map of events
     */
    private void setEventId(HashMap<String, Event> map)
    {
        // Stamps each event with its map key as its id, then keeps only events whose status is
        // "LIVE", ignoring case. Null events and events with a null status are dropped.
        HashMap<String, Event> liveEventMap = new HashMap<>();
        for (String eventId : map.keySet())
        {
            Event event = map.get(eventId);
            if (event != null)
            {
                event.setEventId(eventId);
                if (event.getStatus() != null)
                {
                    if (event.getStatus().equalsIgnoreCase("LIVE"))
                    {
                        liveEventMap.put(eventId, event);
                    }
                }
            }
        }
        // The map is replaced after the loop, because removing entries while iterating keySet
        // would throw ConcurrentModificationException.
        map.clear();
        map.putAll(liveEventMap);
    }

    /**
     * Runnable to execute a task to get access to an event from its access code.
     */
    private class GetAccessRunnable implements Runnable
    {
        // Stores access code for an event.
        private String accessCode;

        // Stores id of an event.
        private String id;

        /**
         * Instantiate a new GetAccessRunnable with specified information.
         *
         * @param id         Id of the event
         * @param accessCode access code for event with specified id
         */
        public GetAccessRunnable(String id, String accessCode)
        {
            this.accessCode = accessCode;
            this.id = id;
        }

        @Override
        public void run()
        {
            // Uses the session token if present. A null or empty token falls back to the one
            // stored in AuthPreferences.
            NetworkManager networkManager = new NetworkManager();

            // Get token for user that is logged in.
            String access_token = AppSingleton.getInstance().getSession().getAccess_token();

            // Check if user is logged in.
            if (access_token == null || access_token.isEmpty())
            {
                // Get access toke from preferences.
                access_token = new AuthPreferences(context).getAuthToken();
            }

            // Web service call to get access of an event.
            Call<AccessEventResponse> accessEventResponseCall
                    = networkManager.postAccess(access_token, id, accessCode);

            try
            {
                // Execute web service.
                Response<AccessEventResponse> response = accessEventResponseCall.execute();
                // On success the response body is not read. On an error the body is parsed as an
                // ErrorResponse: the "Attendee Limit Reached" detail is replaced by a localized
                // message, and any other detail is shown as sent.
                if (response.isSuccessful())
                {
                    // If service has successfully returned a response show event to user.
                    view.showEvent();
                }
                else
                {
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));
                }
            }
            catch (IOException e)
            {
                // Only IOException from the call or from reading the error body is handled here.
                // Other exceptions propagate out of run.
                e.printStackTrace();

                // Some error occurred while getting access of an event.
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Runnable to get all events from firebase database.
     */
    private class GetDataRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Call to fetch events from firebase database.
            final FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // Used as a one-time read. Both callbacks unsubscribe first, so later changes to the
            // events list are not pushed here. Results arrive as a map keyed by event id.
            firebaseManager.subscribeForGetData(
                    firebaseManager.getPathManager().getEventsListPath(),
                    new IFirebaseManager.OnItemsResultCallback()
                    {
                        @Override
                        public void onItemsResult(HashMap itemsMap)
                        {
                            // Stop listening for events list updates.
                            firebaseManager.unSubscribe(firebaseManager.getPathManager().getEventsListPath());

                            // Check if events are successfully fetched.
                            if (itemsMap != null)
                            {
                                List<Event> eventList;
                                synchronized (events)
                                {
                                    // Empty events map before adding latest events in it.
                                    events.clear();

                                    // Add all fetched eventsList in map of events.
                                    events.putAll(itemsMap);

                                    // Set event ids in resulted map.
                                    setEventId(events);

                                    eventList = new ArrayList<>(events.values());
                                }

                                // Show fetched events in view.
                                view.setDiscoverEventData(eventList);
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            firebaseManager.unSubscribe(firebaseManager.getPathManager().getEventsListPath());

                        }
                    },
                    Event.class);
        }
    }

    /**
     * Filter fetched events from specified string.
     */
    private class FilterDataRunnable implements Runnable
    {
        // Stores value from which events are going to be filtered.
        private String filter;

        /**
         * Instantiate a new FilterDataRunnable for specified data.
         *
         * @param filter Data for which events would be filtered
         */
        public FilterDataRunnable(String filter)
        {
            this.filter = filter;
        }

        @Override
        public void run()
        {
            List<Event> allEvents;
            synchronized (events)
            {
                allEvents = new ArrayList<>(events.values());
            }

            // Check if filter is specified.
            if (!filter.trim().isEmpty())
            {
                // Create a list of filtered events.
                List<Event> filteredEvents = new ArrayList<>();
                for (Event event : allEvents)
                {
                    // Check if current event contains specified filter.
                    if (event.getTitle().trim().toLowerCase()
                            .contains(filter.trim().toLowerCase()))
                    {
                        // If event contains filter add it in list of filtered events.
                        filteredEvents.add(event);
                    }
                }
                // Show filtered events in view.
                view.setDiscoverEventData(filteredEvents);
            }
            else
            {
                // Filter is empty therefore show all events in view.
                view.setDiscoverEventData(allEvents);
            }
        }
    }
}
