/*
 * Shows the user's own agenda as an expandable list of date groups whose children are agenda
 * entries. It sends taps on session rows either to the session detail screen or to the by-time
 * list of a parent EventScheduleFragment. Data arrives through updateMyAgendaData, which runs on
 * the UI thread. For each listed session it marks every other known session with the same start
 * time as a breakout and collects those per session id. It then gives everything to
 * MyAgendaAdapter and expands every group. The colour scheme and attendee map are kept in fields,
 * so callers may set them before the adapter exists.
 */
package com.selnovo.fragments.events.agenda;

import android.content.Intent;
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
import com.selnovo.adapters.MyAgendaAdapter;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Session;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.threading.UIThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAgendaFragment extends Fragment implements AppMainEventsActivity.SearchActionCallback {
    /**
     * Static, so every instance shares the parent set by the latest newInstance call. The child
     * click handler uses it only when getParentFragment() is not an EventScheduleFragment.
     */
    public static EventScheduleFragment fragment;
    public ExpandableListView listView;
    MyAgendaAdapter agendaAdapter;
    /**
     * Used by init when the adapter is built. applyColorScheme overwrites it even while the
     * adapter is null, so an init that runs later still applies the latest scheme.
     */
    private String colorScheme = "#000000";
    /**
     * Scratch list that checkBreakoutSession fills for one session at a time. updateMyAgendaData
     * stores it in breakOutSessionsMap and then replaces it with a fresh list, so each map entry
     * keeps its own list.
     */
    private ArrayList<Session> breakOutSessionsList = new ArrayList<>();
    /**
     * Maps a listed session id to the other sessions that share its start time, and is passed to
     * the adapter. It is never cleared, so entries from earlier calls stay and are overwritten
     * when the same id comes again.
     */
    private HashMap<String, ArrayList<Session>> breakOutSessionsMap = new HashMap<>();
    /**
     * Every breakout found in one updateMyAgendaData call, keyed by the sessionIdList key. It is
     * reset at the start of each call.
     */
    private HashMap<String, Session> breakoutSessionsOfCurrSession;
    /**
     * Date groups whose entries the breakout scan walks. Each update appends the keys of the
     * grouped map it receives.
     */
    private ArrayList<AgendaDateItem> groups = new ArrayList<>();
    /**
     * Stored by setAttendeeList and reaches the adapter only on the next updateMyAgendaData.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_agenda, null);
    }

    /**
     * initViews must run first because the listener and the adapter both need the list view. init
     * creates the adapter that the update methods check for before doing any work.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
    }

    private void initListeners() {
        listView.setOnChildClickListener(new ChildClickListener());
    }

    private void init() {
        agendaAdapter = new MyAgendaAdapter(getActivity());
        agendaAdapter.setColorScheme(colorScheme);
        listView.setAdapter(agendaAdapter);
    }

    public static MyAgendaFragment newInstance(EventScheduleFragment eventScheduleFragment) {
        MyAgendaFragment.fragment = eventScheduleFragment;
        return new MyAgendaFragment();
    }

    @Override
    public void updateDataBySearch(String query) {

    }

    /**
     * Does nothing for a null map, before the adapter exists, or while the fragment is detached.
     * Example: listed session S1 starts at the same Unix start string as known sessions S2 and S3.
     * S2 and S3 get their breakout flag set, and breakOutSessionsMap maps S1's id to [S2, S3]. A
     * listed session that shares no start time maps to an empty list.
     */
    public void updateMyAgendaData(final Map<AgendaDateItem, List<IAgenda>> groupedItems, final HashMap<String, Session> sessionIdList) {
        if (groupedItems != null && isAdded() && agendaAdapter != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // An exception here is printed and ends the update, so the adapter is not
                    // given the new data for this call.
                    try {

                        groups.addAll(groupedItems.keySet());

                        breakoutSessionsOfCurrSession = new HashMap<>();
                        breakOutSessionsList = new ArrayList<>();

                        for (AgendaDateItem item : groups) {
                            List<IAgenda> items = groupedItems.get(item);
                            if (items != null) {
                                for (int k = 0; k < items.size(); k++) {
                                    // Only non-time entries are scanned, and they are cast to
                                    // Session, so every non-time IAgenda passed in must be a
                                    // Session.
                                    if (items.get(k).getAgendaType() != IAgenda.AgendaType.AGENDA_TIME) {
                                        checkBreakoutSession((Session) items.get(k), sessionIdList);
                                        breakOutSessionsMap.put(((Session) items.get(k)).getId(), breakOutSessionsList);
                                        // A new list per session stops the next session's scan
                                        // from adding to the list just stored.
                                        breakOutSessionsList = new ArrayList<>();

                                    }
                                }
                            }
                        }

                        agendaAdapter.setAttendeeOfSession(attendeeList);

                        agendaAdapter.updateData(groupedItems, sessionIdList, breakOutSessionsMap);
                        // Expands every group after each update so all rows show without a tap.
                        for (int i = 0; i < agendaAdapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Compares start strings ignoring case and skips the selected session itself by id, so
     * selectedSession must have a non-null id. Entries that are null or have a null start string
     * are skipped. Matches are flagged in place with setBreakOut(true), so the flag stays on the
     * Session objects held in sessionIdList. The method returns the shared field.
     */
    private HashMap<String, Session> checkBreakoutSession(Session selectedSession, HashMap<String, Session> sessionIdList) {

        if (selectedSession != null && sessionIdList != null)
            for (String key : sessionIdList.keySet()) {
                Session session = sessionIdList.get(key);
                if (selectedSession != null && session != null && selectedSession.getStartDateTimeUnix() != null && session.getStartDateTimeUnix() != null && selectedSession.getStartDateTimeUnix().equalsIgnoreCase(session.getStartDateTimeUnix()) && !selectedSession.getId().equals(session.getId())) {
                    session.setBreakOut(true);
                    breakoutSessionsOfCurrSession.put(key, session);
                    breakOutSessionsList.add(session);
                }

            }

        return breakoutSessionsOfCurrSession;

    }

    /**
     * The scheme is stored even when the adapter is not ready, so init applies it later. When the
     * adapter is ready, the change is posted to the UI thread and the list is redrawn.
     */
    public void applyColorScheme(final String scheme) {
        colorScheme = scheme;
        if (scheme != null && agendaAdapter != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    agendaAdapter.setColorScheme(scheme);
                    agendaAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setAttendeeList(HashMap<String, HashMap<String, Boolean>> attendeeList) {
        this.attendeeList = attendeeList;
    }

    /**
     * Picks the action by session type, compared ignoring case. A basic session disables the row.
     * A compulsory session, or an untyped one that is not a breakout, opens the session screen. An
     * optional session, or an untyped breakout, opens the screen if it is booked and otherwise
     * selects the same position in the by-time list and switches the parent's pager. Any other
     * type does nothing.
     */
    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            IAgenda agendaItem = (IAgenda) agendaAdapter.getChild(groupPosition, childPosition);
            if (agendaItem != null && agendaItem instanceof Session) {
                if (((Session) agendaItem).getType() != null && ((Session) agendaItem).getType().equalsIgnoreCase("basic")) {
                    v.setEnabled(false);
                } else if (((((Session) agendaItem).getType() != null && ((Session) agendaItem).getType().equalsIgnoreCase("compulsory")) || (((Session) agendaItem).getType() == null && !((Session) agendaItem).isBreakOut()))) {
                    v.setEnabled(true);
                    Intent intent = EventAgendaSessionActivity.getIntent(getActivity(), ((Session) agendaItem).getId());

                    startActivityForResult(intent, 111);
                } else if (((Session) agendaItem).getType() != null && ((Session) agendaItem).getType().equalsIgnoreCase("optional") || (((Session) agendaItem).getType() == null && ((Session) agendaItem).isBreakOut())) {
                    v.setEnabled(true);
                    if (((Session) agendaItem).isBooked()) {
                        Intent intent = EventAgendaSessionActivity.getIntent(getActivity(), ((Session) agendaItem).getId());
                        startActivityForResult(intent, 111);
                    } else {
                        // Prefers the real parent fragment and falls back to the static one. If
                        // both are null, the access below throws inside the try and is printed,
                        // and the null check after it skips the page switch.
                        EventScheduleFragment scheduleFragment = getParentFragment() instanceof EventScheduleFragment ? (EventScheduleFragment) getParentFragment() : fragment;
                        try {
                            if (scheduleFragment.byTimeAgendaFragment.listView != null) {
                                scheduleFragment.byTimeAgendaFragment.listView.setSelectedGroup(groupPosition);
                                // The group and child positions from this list are reused
                                // unchanged in the other list.
                                scheduleFragment.byTimeAgendaFragment.listView.setSelectedChild(groupPosition, childPosition, true);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (scheduleFragment != null && scheduleFragment.viewPager != null) {
                            scheduleFragment.viewPager.setCurrentItem(1);
                        }
                    }
                }
            }

            // Returns true for every row, handled or not, so the click is always consumed here.
            return true;
        }
    }


}
