package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.comparators.AttendeeComparator;
import com.selnovo.fragments.events.attendees.AttendeesFragment;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IAttendeesPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IAttendeesFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows attendees grouped by the first letter of their title. ALL lists every attendee; OWN lists
 * only attendees whose user id appears in the logged-in user's contacts.
 */
public class AttendeesPresenter implements IAttendeesObserver, IConfigurationEventObserver, IAttendeesPresenter
{
    private static final String TAG = "AttendeesPresenter";

    // Represents the type of this attendees presenter.
    private AttendeesFragment.AttendeesType type;

    // Stores reference to the view that this class is presenting data to.
    private IAttendeesFragmentView view;

    // Stores data that is going to be presented.
    private Map<String, List<Attendee>> data;

    // Stores reference to call back that is used to get list of attendees that user has added
    // as his or her contact.
    private GetMyAttendeesCallback myAttendeesCallback;

    // Stores list of ids of attendees that are contact of logged in user.
    private List<String> myAttendees;

    //Stores Attendees List
    private List<Attendee> attendeeList;

    // Stores event's current color scheme.
    private String colorScheme = "#000000";

    public AttendeesPresenter(AttendeesFragment.AttendeesType type, IAttendeesFragmentView view)
    {
        this.type = type;
        this.view = view;
        this.myAttendees = new ArrayList<>();
        this.attendeeList=new ArrayList<>();

        data = new HashMap<>();
    }

    @Override
    public void getData()
    {
        // Register for live event's updates.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);

        // Register for attendees updates.
        EventDataWrapper.getInstance().addAttendeesObserver(this);

        // The callback is kept until release, so repeated getData calls reuse it instead
        // of subscribing the contacts path again.
        if (type == AttendeesFragment.AttendeesType.OWN && myAttendeesCallback == null)
        {
            // Fetch list of attendees that are marked as contact of logged in user.
            myAttendeesCallback = new GetMyAttendeesCallback();
            String contactsPath = FireBaseManager.getInstance().getPathManager()
                    .getUsersContacts(AppSingleton.getInstance().getProfile().getUserId());
            FireBaseManager.getInstance().subscribeForGetItem(contactsPath, myAttendeesCallback);
        }
        // The progress dialog is shown only when the attendees fragment is current and nothing has
        // been grouped yet. Once data holds groups, reopening the screen shows them without a
        // spinner, and showAttendees dismisses it.
        if (HCApplication.currentFrag != null && HCApplication.currentFrag.equalsIgnoreCase(AttendeesFragment.class.getSimpleName())){
            if(data.size()==0){
                view.showProgressDialog();
                Log.e(TAG, "getData: in if attendee" +data.size());
            }else{
                Log.e(TAG, "getData: in else attendee" + data.size() );

            }
        }

    }

    @Override
    public void release()
    {
        // Remove our registration for live event updates.
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);

        // Remove our registration for attendees updates.
        EventDataWrapper.getInstance().removeAttendeesObserver(this);

        // The contacts path is rebuilt from the current profile's user id, so it matches the path
        // subscribed in getData only while the same user is logged in.
        FireBaseManager.getInstance()
                .unSubscribe(FireBaseManager.getInstance().getPathManager()
                        .getUsersContacts(AppSingleton.getInstance().getProfile().getUserId()));
        myAttendeesCallback = null;
    }

    /**
     * This method is called when an update is fetched for live event's configuration object
     *
     * @param config new updated configuration object
     */
    @Override
    public void notifyUpdate(Event config)
    {
        // Check if configuration object is not null
        if (config != null)
        {
            // Store new color scheme.
            colorScheme = config.getColourScheme();

            // Apply new color scheme on view.
            view.applyColorScheme(colorScheme);
        }
    }

    /**
     * @return Hex code of current color scheme
     */
    @Override
    public String getColorScheme()
    {
        return colorScheme;
    }


    @Override
    public void notifyUpdate(final List<Attendee> attendees)
    {
        // Grouping and sorting run on the executor, so view.updateData and dismissProgressDialog
        // are called from that thread. A null list is ignored and the previously shown data stays.
        HCApplication.addTaskToExecutor(new Runnable()
        {
            @Override
            public void run()
            {
                // Validate new data.
                if (attendees != null)
                {
                    // Empty attendeeList list.
                    attendeeList.clear();

                    // Add new data in attendeeList list.
                    attendeeList.addAll(attendees);

                    // Prepare data and show in view.
                    prepareData(attendees);
                }
            }
        });
    }

    /**
     * Groups data on bases of their first letter and send it to view for presenting it to user.
     *
     * @param attendees List of attendees
     */
    private void prepareData(List<Attendee> attendees)
    {
        // Any other type leaves the view unchanged and the progress dialog open.
        if (type == AttendeesFragment.AttendeesType.ALL)
        {
            // Show list of all attendees.
            showAttendees(attendees);
        }
        else if (type == AttendeesFragment.AttendeesType.OWN)
        {
            // Show list of user's own attendees.
            showMyAttendees(attendees);
        }
    }

    /**
     * Display specified attendees grouped by the first letter of their title.
     *
     * @param attendees List of attendees
     */
    private void showAttendees(List<Attendee> attendees)
    {
        // The map is cleared and refilled in place, so the reference already handed to the view
        // and read by SearchRunnable stays the same object.
        Map<String, List<Attendee>> newList = getData(attendees);

        // Update new data to local stored data set.
        data.clear();
        data.putAll(newList);

        // Show new data on view.
        view.updateData(data);

        //Dialog dismiss in all attendee
        view.dismissProgressDialog();
    }

    /**
     * Display list of user's own attendees. This information is stored in firebase.
     *
     * @param attendees List of all attendees
     */
    private void showMyAttendees(List<Attendee> attendees)
    {
        // Attendees are indexed by user id, and a later duplicate id replaces an earlier one.
        // Contact ids with no matching attendee are dropped. If contacts have not arrived yet,
        // empty groups are shown and the dialog is dismissed.
        Log.v("ATTENDEES", "SIZE IS " + Integer.toString(attendees.size()));
        HashMap<String, Attendee> attendeeMap = new HashMap<>();
        for (Attendee attendee : attendees)
        {
            attendeeMap.put(attendee.getUserId(), attendee);
        }

        List<Attendee> myAttendeesList = new ArrayList<>();
        for (String userId : myAttendees)
        {
            Attendee attendee = attendeeMap.get(userId);
            if (attendee != null)
            {
                // Add these users in new list of attendees.
                myAttendeesList.add(attendee);
            }
        }
        showAttendees(myAttendeesList);
    }

    /**
     * Groups specified data on first letter of their title.
     *
     * @param attendees List of attendees
     * @return Map of data
     */
    private Map<String, List<Attendee>> getData(List<Attendee> attendees)
    {
        // Collects the distinct first letters first, then fills each group. Example: titles
        // "anna", "Bob", "Alan" give keys A and B; A holds anna and Alan, ordered by
        // AttendeeComparator.
        Map<String, List<Attendee>> data = new HashMap<>();
        List<String> groups = new ArrayList<>();
        getGroups(attendees, groups);
        sortData(attendees, data, groups);
        return data;
    }


    /**
     * Group data on bases on attendee's title.
     *
     * @param attendees List of attendees
     * @param data      Map that receives the sorted attendees of each group
     * @param groups    List of group keys
     */
    private void sortData(List<Attendee> attendees, Map<String, List<Attendee>> data, List<String> groups)
    {
        for (String group : groups)
        {
            List<Attendee> attendeeList = new ArrayList<>();
            for (Attendee attendee : attendees)
            {
                // Matching is case-insensitive to fit the upper-cased keys from getGroups.
                // Attendees with a null or empty title land in no group, so data only ever holds
                // attendees with a non-empty title.
                if (attendee.getTitle() != null && !attendee.getTitle().trim().isEmpty()
                        && group.equalsIgnoreCase(attendee.getTitle().trim().substring(0, 1)))
                {
                    attendeeList.add(attendee);
                }
            }
            Collections.sort(attendeeList, new AttendeeComparator());
            data.put(group, attendeeList);
        }
    }

    /**
     * Get grouping key for  specified data that are going to be presented.
     *
     * @param attendees List of attendees
     * @param groups    List of group keys
     */
    private void getGroups(List<Attendee> attendees, List<String> groups)
    {
        for (Attendee attendee : attendees)
        {
            // Null attendees and blank titles create no key. The contains check keeps each letter
            // only once.
            if (attendee != null && attendee.getTitle() != null)
            {
                String title = attendee.getTitle().trim();
                if (title != null && !title.isEmpty())
                {
                    String letter = title.substring(0, 1).toUpperCase();
                    if (!groups.contains(letter))
                    {
                        groups.add(letter);
                    }
                }
            }
        }
    }

    /**
     * Add specified task to search data in background thread.
     *
     * @param task Text to search for
     */
    @Override
    public void searchData(String task)
    {
        // Each call queues its own filtering task. A null task throws when the runnable runs.
        HCApplication.addTaskToExecutor(new SearchRunnable(task));
    }

    /**
     * Call back for listening completion of getting my attendees that are marked contact of user.
     */
    private class GetMyAttendeesCallback implements IFirebaseManager.OnMapResultCallback
    {

        @Override
        public void onItemResult(HashMap itemMap)
        {
            // Validate specified data map.
            if (itemMap != null)
            {
                // Empty attendees list before adding new data in it.
                myAttendees.clear();

                // Iterate overall attendees to get user's contacts ids.
                for (Object position : itemMap.keySet())
                {
                    // Each value must be a non-null Boolean; unboxing a null throws
                    // NullPointerException. Only ids mapped to true count as contacts.
                    boolean isMyAttendee = (Boolean) itemMap.get(position);
                    if (isMyAttendee)
                    {
                        // Add specified data in list of attendees.
                        myAttendees.add((String) position);
                    }
                }

                // Now refresh UI for user's contacts.
                showMyAttendees(attendeeList);
            }
        }

        @Override
        public void onFailure()
        {
            // Operation failed.
        }
    }

    /**
     * Runnable to search data in background thread for specified task.
     */
    private class SearchRunnable implements Runnable
    {
        // Stores task that required search.
        private String task;

        /**
         * Instantiate a new SearchRunnable with specified task.
         *
         * @param task Task that required search
         */
        public SearchRunnable(String task)
        {
            this.task = task;
        }

        @Override
        public void run()
        {
            // Perform actual searching operation on data.
            if (task.isEmpty())
            {
                // Presented already stored data on view; no need to further processing on data.
                view.updateData(data);
            }
            else
            {
                // Filter data for specified task.
                view.updateData(filterData(data, task));
            }
        }

        /**
         * Filter specified data on bases of specified task.
         *
         * @param data Data that is going to be filtered.
         * @param task Task to filter data
         * @return Filtered data
         */
        private Map<String, List<Attendee>> filterData(Map<String, List<Attendee>> data
                , String task)
        {
            Map<String, List<Attendee>> filteredData = new HashMap<>();
            for (String group : data.keySet())
            {
                List<Attendee> list = data.get(group);
                if (list != null)
                {
                    for (Attendee attendee : list)
                    {
                        // Case-insensitive substring match on the title or, if present, the
                        // subtitle. Example: "an" matches the title "Joanna" or the subtitle
                        // "Manager". getTitle is non-null here because sortData only groups titled
                        // attendees.
                        if (attendee.getTitle().toLowerCase().contains(task.toLowerCase())
                                || (attendee.getSubTitle() != null && attendee
                                .getSubTitle().toLowerCase().contains(task.toLowerCase())))
                        {
                            List<Attendee> attendeeList = filteredData.get(group);
                            if (attendeeList == null)
                            {
                                attendeeList = new ArrayList<>();
                                attendeeList.add(attendee);
                                filteredData.put(group, attendeeList);
                            }
                            else
                            {
                                attendeeList.add(attendee);
                                filteredData.put(group, attendeeList);
                            }
                        }
                    }
                }
            }
            return filteredData;
        }
    }
}
