/*
 * Shows the event agenda grouped by date in an expandable list with every group expanded, and
 * opens the session screen when a session row is tapped. updateByTimeData receives the grouped
 * items and a map of all sessions by id. On the UI thread it flags sessions that share a unix
 * start time with another session as breakouts, collects them per session id, and hands everything
 * to AgendaByTimeAdapter together with attendance data stored earlier. After a return from the
 * session screen with RESULT_OK, the last tapped row is selected again. checkCurrentRunningSession
 * and its UTC date helpers find the first session that has not yet ended and select it while the
 * current event is in progress.
 */
package com.selnovo.fragments.events.agenda;

import android.app.Activity;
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
import com.selnovo.adapters.AgendaByTimeAdapter;
import com.selnovo.comparators.AgendaDateItemComparator;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Session;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.presenters.impl.SessionPresenter;
import com.selnovo.presenters.interfaces.ISessionPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fragment to show the by timeEvent view of the agenda. This view is an
 * ExpandableListView with headers for the session.
 */
public class ByTimeAgendaFragment extends Fragment implements AppMainEventsActivity.SearchActionCallback {
    public ExpandableListView listView;
    private AgendaByTimeAdapter adapter;
    /**
     * Shared by the parse and format helpers, so strings pass between them in the same layout.
     */
    private static final String DATEFORMAT = "yyyy MM dd hh:mm:ss";
    /**
     * Set from the session screen's result; when true, checkDateTime leaves the current selection
     * alone.
     */
    private boolean FromSessionDetail = false;
    /**
     * Default tint until applyColorScheme replaces it; init passes it to the adapter.
     */
    private String colorScheme = "#000000";
    /**
     * Together with lastChildPos, records the row tapped last, which onActivityResult selects
     * again.
     */
    private int lastGroupPos;
    private int lastChildPos;
    /**
     * Handed to the adapter during the posted update in updateByTimeData, so it has to be set
     * before that update runs to take effect.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeOfSession;
    /**
     * Breakout sessions found in the latest update, keyed as in the session map.
     */
    private HashMap<String, Session> breakoutSessionsOfCurrSession;
    /**
     * Breakouts found for the session currently being checked; replaced with a fresh list after
     * each session.
     */
    private ArrayList<Session> breakOutSessionsList = new ArrayList<>();
    /**
     * Keeps each session's breakout list under that session's id; it is not cleared between
     * updates, so entries are replaced per id.
     */
    private HashMap<String, ArrayList<Session>> breakOutSessionsMap = new HashMap<>();


    /**
     * Static, so the schedule fragment given to newInstance is shared by all instances.
     */
    public static EventScheduleFragment fragment;


    /**
     * Position of a session row in the sorted groups, with its start string and its duration in
     * seconds, used to decide which row to select.
     */
    public class SessionDateTime {
        int groupIndex;
        int childIndex;
        String startDateTime;
        long duration;

        public SessionDateTime(int groupIndex, int childIndex, String startDateTime, long duration) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
            this.startDateTime = startDateTime;
            this.duration = duration;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agenda_by_time_frag, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initListeners();
        init();
    }


    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
        listView.setScrollingCacheEnabled(false);
    }

    private void initListeners() {
        listView.setOnChildClickListener(new ChildClickListener());
    }


    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // Returns true only for Session rows, marking the click as handled; other child types
            // fall through to default handling.
            boolean isClicked = false;
            // Stored before anything else, so onActivityResult can select this row again.
            lastChildPos = childPosition;
            lastGroupPos = groupPosition;

            IAgenda child = (IAgenda) adapter.getChild(groupPosition, childPosition);
            if (child != null && child instanceof Session) {
                // A session with no type is still reported as handled but opens nothing.
                if (((Session) child).getType() != null) {
                    // Basic sessions disable the row and open nothing; compulsory sessions and any
                    // other type enable it and open the session screen with request code 111.
                    if (((Session) child).getType().equalsIgnoreCase("basic")) {
                        v.setEnabled(false);
                    } else if (((Session) child).getType().equalsIgnoreCase("compulsory")) {
                        v.setEnabled(true);
                        startActivityForResult(EventAgendaSessionActivity.getIntent(getActivity(), ((Session) child).getId()), 111);
                    } else {
                        v.setEnabled(true);
                        startActivityForResult(EventAgendaSessionActivity.getIntent(getActivity(), ((Session) child).getId()), 111);
                    }
                }

                isClicked = true;
            }

            return isClicked;
        }
    }

    private void init() {
        adapter = new AgendaByTimeAdapter(getActivity());
        adapter.setColorScheme(colorScheme);
        listView.setAdapter(adapter);
    }

    @Override
    public void updateDataBySearch(String keyword)   {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111 is the request code used when a session row opens the session screen.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                FromSessionDetail = data.getBooleanExtra("FromSessionDetail", false);
                listView.setSelectedChild(lastGroupPos, lastChildPos, true);
            }
        }
    }

    /**
     * Stores the schedule fragment in the static field and returns a fragment with no arguments.
     */
    public static ByTimeAgendaFragment newInstance(EventScheduleFragment f) {
        fragment = f;
        return new ByTimeAgendaFragment();
    }

    private ISessionPresenter presenter = new SessionPresenter();

    public void updateByTimeData(final Map<AgendaDateItem, List<IAgenda>> agendaItems,final HashMap<String, Session> sessionMap) {
        // Nothing is posted when there is no data, the fragment is detached, or the adapter hasn't
        // been built yet, which is the case before onViewCreated.
        if (agendaItems == null || !isAdded() || adapter == null) {
            return;
        }
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    groups.addAll(agendaItems.keySet());
                    breakoutSessionsOfCurrSession = new HashMap<>();
                    breakOutSessionsList = new ArrayList<>();
                    // Each group key is looked up in the map passed in now; a key that has no
                    // entry there yields null and is skipped.
                    for (AgendaDateItem item : groups) {
                        List<IAgenda> iAgendas = agendaItems.get(item);


                        if (iAgendas != null) {
                            for (int i = 0; i < iAgendas.size(); i++) {
                                // Time header rows are skipped; every other agenda item is cast to
                                // Session.
                                if (iAgendas.get(i).getAgendaType() != IAgenda.AgendaType.AGENDA_TIME) {
                                    checkBreakoutSession((Session) iAgendas.get(i), sessionMap);
                                    // The list that checkBreakoutSession filled for this session
                                    // is stored under its id, then a new list is started so the
                                    // next session's breakouts stay separate. For example, if
                                    // sessions A and B share a start time, B lands in A's list and
                                    // A lands in B's.
                                    breakOutSessionsMap.put(((Session) iAgendas.get(i)).getId(), breakOutSessionsList);
                                    breakOutSessionsList = new ArrayList<>();

                                }
                            }
                        }

                    }

                    adapter.updateData(agendaItems, sessionMap, breakoutSessionsOfCurrSession, breakOutSessionsMap);
                    adapter.setAttendeeOfSession(attendeeOfSession);
                    // Every group is expanded after the data change, so all sessions show without
                    // tapping headers.
                    for (int i = 0; i < adapter.getGroupCount(); i++)
                        listView.expandGroup(i);



                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so a failed update shows no error to
                    // the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Compares the session with every entry of the map; an entry with a different id and the same
     * unix start time, compared case-insensitively, is flagged as a breakout, put in
     * breakoutSessionsOfCurrSession under its key and appended to breakOutSessionsList. A null
     * session, a null map or a missing start time adds nothing, and the returned map is the shared
     * field.
     */
    private HashMap<String,Session> checkBreakoutSession(Session session,HashMap<String,Session> hashMap){
        if(session !=null && hashMap!=null){
            Iterator it = hashMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                Session session1 = hashMap.get(key);
                if (session != null&&session1!=null && session.getStartDateTimeUnix()!= null&&session1.getStartDateTimeUnix()!=null&& session.getStartDateTimeUnix().equalsIgnoreCase(session1.getStartDateTimeUnix())&&!session.getId().equals(session1.getId()) ) {
                    session1.setBreakOut(true);
                    breakoutSessionsOfCurrSession.put(key,session1);
                    breakOutSessionsList.add(session1);
                }
            }
        }
        return breakoutSessionsOfCurrSession;
    }

    /**
     * Sorts the groups with AgendaDateItemComparator, then records each session's group index in
     * that order and its child index, along with its start string and duration, for checkDateTime.
     */
    private void checkCurrentRunningSession(Map<AgendaDateItem, List<IAgenda>> agendaItems) {
        List<AgendaDateItem> allGroupItemsKeys = new ArrayList<>();
        List<SessionDateTime> allSessionDateTime = new ArrayList<>();

        allGroupItemsKeys.addAll(agendaItems.keySet());
        Collections.sort(allGroupItemsKeys, new AgendaDateItemComparator());


        for (int i = 0; i < allGroupItemsKeys.size(); i++) {

            ArrayList<IAgenda> allTodayAgenda = new ArrayList<>();

            allTodayAgenda.addAll(agendaItems.get(allGroupItemsKeys.get(i)));

            for (int c = 0; c < allTodayAgenda.size(); c++) {
                IAgenda agenda = allTodayAgenda.get(c);
                if (agenda.getAgendaType() != IAgenda.AgendaType.AGENDA_TIME) {
                    Session session = (Session) agenda;
                    String pstrStartDateTime = session.getStartDateTimeUnix().toString();
                    long duration = session.getDuration();
                    SessionDateTime sessionDateTime = new SessionDateTime(i, c, pstrStartDateTime, duration);
                    allSessionDateTime.add(sessionDateTime);

                }
            }
        }
        checkDateTime(allSessionDateTime);
    }

    /**
     * Picks the first session, in list order, whose start plus duration is not before the current
     * UTC time; entries with a null or empty start are skipped, and if none qualifies the indices
     * stay at group 0, child 0.
     */
    private void checkDateTime(List<SessionDateTime> sessionDateTimes) {
        int index_i = 0;
        int index_c = 0;

        Date user = null;

        for (int i = 0; i < sessionDateTimes.size(); i++) {
            if (sessionDateTimes.get(i).startDateTime != null && !sessionDateTimes.get(i).startDateTime.isEmpty()) {
                Date date1 = StringDateToDate(sessionDateTimes.get(i).startDateTime);


                Calendar startTimeCal = Calendar.getInstance();
                // The parsed start is formatted in UTC and parsed back, then the duration in
                // seconds is added to get the end time, so a 3600-second session ends one hour
                // after its start.
                startTimeCal.setTime(StringDateToDate(formatDateToString(date1)));

                startTimeCal.add(Calendar.SECOND, (int) sessionDateTimes.get(i).duration);


                Calendar cal = Calendar.getInstance();
                cal.setTime(GetUTCdatetimeAsDate());

                Date b = startTimeCal.getTime();
                // Holds the current time from the last entry checked, and stays null when no entry
                // has a start string, which skips the selection below.
                user = GetUTCdatetimeAsDate();
                if (user.compareTo(b) <= 0) {
                    index_i = sessionDateTimes.get(i).groupIndex;
                    index_c = sessionDateTimes.get(i).childIndex;
                    break;
                }
            }
        }

        // Selection happens only when the current event has both times set, neither being -1, and
        // the current time lies strictly between them.
        if (AppSingleton.getInstance().getCurrentEvent() != null &&
                AppSingleton.getInstance().getCurrentEvent().getStartTimeInMilliseconds() != -1 &&
                AppSingleton.getInstance().getCurrentEvent().getEndTimeInMilliseconds() != -1) {
            Date start = new Date(AppSingleton.getInstance().getCurrentEvent().getStartTimeInMilliseconds());
            Date end = new Date(AppSingleton.getInstance().getCurrentEvent().getEndTimeInMilliseconds());

            if (user != null && user.after(start) && user.before(end)) {
                if (!FromSessionDetail) {
                    listView.setSelectedChild(index_i, index_c, true);
                }

            }
        }
    }

    /**
     * Formats the current time in UTC and parses it back with the default time zone, so the Date
     * carries the UTC clock fields, the same way session strings are parsed.
     */
    private static Date GetUTCdatetimeAsDate() {
        return StringDateToDate(GetUTCdatetimeAsString());

    }

    private static String GetUTCdatetimeAsString() {

        SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Parses with the device's default time zone; a string that doesn't match DATEFORMAT prints
     * the error and returns null.
     */
    private static Date StringDateToDate(String StrDate) {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);

        try {
            dateToReturn = dateFormat.parse(StrDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Returns null for a null date; because the zone name is fixed to UTC, the output is always
     * formatted in UTC.
     */
    private static String formatDateToString(Date date) {
        //Note: Since we would want date to be saved as per UTC, we do not need to check time zone of user. If needed, offset code can remain the same, but TimeZone should be mentioned.
        String str_TimeZoneForOffset = "UTC";
        if (date == null)
            return null;
        String strFormat = DATEFORMAT;
        SimpleDateFormat format = new SimpleDateFormat(strFormat);

        String strTimeZone = "UTC";
        String strTimeZoneId;

        if ("".equalsIgnoreCase(str_TimeZoneForOffset.trim()))
            str_TimeZoneForOffset = "";

        if ("".equals(str_TimeZoneForOffset))
            strTimeZoneId = Calendar.getInstance().getTimeZone().getID();
        else
            strTimeZoneId = strTimeZone;

        format.setTimeZone(TimeZone.getTimeZone(strTimeZoneId));
        return format.format(date);
    }

    /**
     * Holds group keys added by every updateByTimeData call and is read only in that method's
     * loop.
     */
    private ArrayList<AgendaDateItem> groups = new ArrayList<>();

    /**
     * The scheme is stored even when the adapter doesn't exist yet, so init applies it later; when
     * the adapter exists, the scheme is pushed on the UI thread and the list is redrawn.
     */
    public void applyColorScheme(final String scheme) {
        if (scheme == null || !isAdded()) {
            return;
        }

        this.colorScheme = scheme;

        if (adapter == null) {
            return;
        }

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                adapter.setColorScheme(scheme);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setAttendeeOfSession(HashMap<String, HashMap<String, Boolean>> attendeeOfSession) {
        this.attendeeOfSession = attendeeOfSession;
    }


}
