/*
 * Shows agenda sessions grouped by track in an expandable list, fed by the schedule fragment that
 * creates it. Data arrives through updateByTrackData. For each agenda item it collects the other
 * sessions that start at the same time and stores them by session id. It then posts one refresh to
 * the adapter on the UI thread, together with the attendee map set earlier through
 * setAttendeeList. The color scheme is kept in a field so a value set before the adapter exists is
 * applied when the view is built. Clicking a row opens the session screen unless the session type
 * is basic.
 */
package com.selnovo.fragments.events.agenda;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selnovo.R;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.activities.events.EventAgendaSessionActivity;
import com.selnovo.adapters.AgendaByTrackAdapter;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Track;
import com.selnovo.threading.UIThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agenda fragment that shows sessions grouped by track.
 */
public  class ByTrackAgendaFragment extends Fragment implements
        AppMainEventsActivity.SearchActionCallback {
    private ExpandableListView listView;
    private AgendaByTrackAdapter adapter;
    /**
     * Written by newInstance; because it is static, every instance shares it and the latest call
     * overwrites it.
     */
    private static EventScheduleFragment fragment;
    /**
     * Black until applyColorScheme is called; init hands the current value to the new adapter.
     */
    private String colorScheme = "#000000";
    /**
     * Replaced with a new map on each checkBreakoutSession call, so when the adapter receives it,
     * it holds only the matches for the last agenda item processed.
     */
    private HashMap<String, Session> breakoutSessionsOfCurrSession;
    /**
     * Scratch list that checkBreakoutSession fills for one session; updateByTrackData stores it in
     * the map and then swaps in a fresh list.
     */
    private ArrayList<Session> breakOutSessionsList = new ArrayList<>();
    /**
     * Maps a session id to the sessions sharing its start time. It is never cleared, so ids from
     * an earlier update stay unless the same id is written again.
     */
    private HashMap<String, ArrayList<Session>> breakOutSessionsMap = new HashMap<>();

    /**
     * Read only when the posted refresh runs, so a value set before that moment still reaches the
     * adapter.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeList;
    private ArrayList<Track> groups = new ArrayList<>();

    /**
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the view is returned unattached and the fragment manager places
        // it.
        return inflater.inflate(R.layout.agenda_by_track_frag, null);
    }

    /**
     * {@link Fragment#onViewCreated(View, Bundle)}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because both the listener setup and the adapter setup use
        // listView.
        initViews(view);
        initListeners();
        init();
    }

    /**
     * Initializing views, accepted as parameter
     *
     * @param view parent view
     */
    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id
                .list_view);
        listView.setScrollingCacheEnabled(false);
    }

    /**
     * Registering callbacks for UI
     */
    private void initListeners() {
        listView.setOnChildClickListener(new ChildClickListener());
    }

    /**
     * Performing initial stuff in the fragment
     */
    private void init() {
        // The adapter exists only from here on; applyColorScheme skips the adapter while it is
        // null, and the line below applies the stored colorScheme instead.
        adapter = new AgendaByTrackAdapter(getActivity());
        adapter.setColorScheme(colorScheme);
        listView.setAdapter(adapter);
    }

    /**
     * {@link com.selnovo.activities.app.AppMainEventsActivity.SearchActionCallback#updateDataBySearch(String)}
     */
    @Override
    public void updateDataBySearch(String searchText) {
    }

    /**
     * Handles clicks on the agenda items of the list
     */
    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        /**
         * Performing action based on user click on child item
         *
         * @param parent        parent view
         * @param v             clicked view
         * @param groupPosition clicked position(group position)
         * @param childPosition clicked position(child position)
         * @param id            id of the child
         * @return result
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            // Any Session child returns true, even when its type is null or basic; any other child
            // returns false, leaving the click to the list.
            boolean result = false;
            IAgenda child = (IAgenda) adapter.getChild(groupPosition, childPosition);
            if (child != null && child instanceof Session) {
                if (((Session) child).getType() != null) {
                    // The type is compared without case. Basic disables the row and opens nothing;
                    // compulsory and every other non-null type open the session screen with
                    // request code 111.
                    if (((Session) child).getType().equalsIgnoreCase("basic")) {
                        v.setEnabled(false);
                    } else if (((Session) child).getType().equalsIgnoreCase("compulsory")) {
                        v.setEnabled(true);
                        startActivityForResult(EventAgendaSessionActivity.getIntent
                                (getActivity(), ((Session) child).getId()), 111);
                    } else {
                        v.setEnabled(true);
                        startActivityForResult(EventAgendaSessionActivity.getIntent
                                (getActivity(), ((Session) child).getId()), 111);
                    }
                }
                result = true;
            }
            return result;
        }
    }

    /**
     * Creates instance of the {@link ByTrackAgendaFragment}
     *
     * @param fragment creator {@link EventScheduleFragment} fragment
     * @return instance of the {@link ByTrackAgendaFragment}
     */
    public static ByTrackAgendaFragment newInstance(EventScheduleFragment fragment) {
        ByTrackAgendaFragment.fragment = fragment;
        return new ByTrackAgendaFragment();
    }

    /**
     * Setter for updating data of fragment, accepted as param
     *
     * @param items       data for replacing
     * @param sessionList all sessions, used to find breakout sessions
     */
    public void updateByTrackData(final Map<Track, List<IAgenda>> items, final
    HashMap<String, Session> sessionList) {
        // Updates that arrive while the fragment is detached are dropped, with no processing and
        // no refresh.
        if (items != null && isAdded()) {
            try {
                // Tracks are appended, and the list is not cleared first.
                groups.addAll(items.keySet());
                breakoutSessionsOfCurrSession = new HashMap<>();
                breakOutSessionsList = new ArrayList<>();
                for (Track track : groups) {
                    final List<IAgenda> agendaItems = items.get(track);
                    if (agendaItems != null) {
                        for (int j = 0; j < agendaItems.size(); j++) {
                            if (agendaItems.get(j).getAgendaType() == IAgenda.AgendaType
                                    .AGENDA_ITEM) {
                                // Each item of this type is cast to Session. A ClassCastException
                                // lands in the catch below, which stops the remaining loop but
                                // still posts the refresh.
                                checkBreakoutSession((Session) agendaItems.get(j), sessionList);
                                // Example: if session A starts at time T and B and C also start at
                                // T, A's id maps to [B, C]. The fresh list on the next line keeps
                                // these from mixing into the next item's entry.
                                breakOutSessionsMap.put(
                                        ((Session) agendaItems.get(j)).getId(), breakOutSessionsList);
                                breakOutSessionsList = new ArrayList<>();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is touched only on the UI thread, because this method may be called from
            // elsewhere.
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(items, sessionList, breakoutSessionsOfCurrSession,
                            breakOutSessionsMap);
                    adapter.setAttendeeOfSession(attendeeList);
                }
            });

        }

    }

    /**
     * A session matches when it has the same start-time string, compared without case, and a
     * different id. Each match is added to the map and the list and flagged as a breakout on the
     * shared Session object itself, so the flag stays on that object after this method returns.
     */
    private void checkBreakoutSession(Session session, HashMap<String, Session> allSession) {
        breakoutSessionsOfCurrSession = new HashMap<>();
        if (session != null && allSession != null) {
            for (String sessionName : allSession.keySet()) {
                Session sessionValue = allSession.get(sessionName);
                if (session != null && sessionValue != null && session.getStartDateTimeUnix() !=
                        null && sessionValue.getStartDateTimeUnix() != null && session
                        .getStartDateTimeUnix().equalsIgnoreCase(sessionValue.getStartDateTimeUnix
                                ()) && (!session.getId().equals(sessionValue.getId()))) {
                    breakoutSessionsOfCurrSession.put(sessionName, sessionValue);
                    breakOutSessionsList.add(sessionValue);
                    sessionValue.setBreakOut(true);
                }
            }
        }

    }

    /**
     * Applies the color scheme to the list adapter
     *
     * @param colorScheme color scheme of the event
     */
    public void applyColorScheme(final String colorScheme) {
        this.colorScheme = colorScheme;
        // The value is stored even when it is null or the fragment is detached, so init can apply
        // it later.
        if (colorScheme != null && adapter != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.setColorScheme(colorScheme);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setAttendeeList(HashMap<String, HashMap<String, Boolean>> attendeeList) {
        this.attendeeList = attendeeList;
    }
}
