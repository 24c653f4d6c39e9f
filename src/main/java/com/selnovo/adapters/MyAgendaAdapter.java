/*
 * Builds the rows of an expandable agenda list where each group is a date item and its children
 * are time headers and sessions. setAttendeeOfSession must run before updateData, because
 * updateData marks sessions as booked by finding the current user in that attendee map. updateData
 * sorts the dates, filters each date's items into filterData and notifies the list. The group and
 * child callbacks then read groups and filterData by position. When breakout sessions share a
 * start time, the filter keeps only the one the user booked, or all of them when none is booked,
 * and each session row gets a booking click handler that asks for confirmation before unbooking or
 * before booking over a conflict.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnovo.R;
import com.selnovo.comparators.AgendaDateItemComparator;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.holders.impl.AgendaContentViewHolder;
import com.selnovo.holders.impl.AgendaDateViewHolder;
import com.selnovo.holders.impl.AgendaTimeViewHolder;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Session;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.models.temp.AgendaTimeItem;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter to populate data in expandable list view for My Agenda Screen
 *
 */
public class MyAgendaAdapter extends BaseExpandableListAdapter {

    private final static String TAG = MyAgendaAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private AgendaTimeViewHolder timeViewHolder;
    private AgendaContentViewHolder contentViewHolder;
    private List<AgendaDateItem> groups;
    private Context ctx;
    /**
     * Hex color passed to the date and content holders; setColorScheme only stores it, so rows
     * already bound keep their old color until they are bound again.
     */
    private String colorScheme = "#000000";
    private int lastPosition = -1;
    /**
     * Filtered children per date, keyed by the same objects held in groups; updateData puts an
     * entry for each date it adds to groups, and getChildrenCount and getChild rely on that.
     */
    private Map<AgendaDateItem, List<IAgenda>> filterData;
    /**
     * Scratch list that updateData replaces with a new one for each date, so each filterData entry
     * gets its own list.
     */
    private List<IAgenda> filteredAgenda;
    /**
     * Maps a session id to a map whose keys are attendee user ids; only the keys are read, and
     * they are compared with the current user id ignoring case.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeOfSession;
    /**
     * All sessions by key, set by updateData; checkBreakoutSession scans it for sessions that
     * share a start time.
     */
    private HashMap<String, Session> sessions;
    /**
     * Passed on to content holders when a row is bound and when a breakout is booked.
     */
    private HashMap<String, ArrayList<Session>> breakOutSessionsMap;
    /**
     * Result of the latest checkBreakoutSession call, which updateData reads right after making
     * that call.
     */
    private HashMap<String, Session> breakoutSessionsOfCurrSession;

    /**
     * Starts with empty groups and filterData, so the list shows no rows until updateData runs.
     */
    public MyAgendaAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        groups = new ArrayList<AgendaDateItem>();
        this.ctx = ctx;
        this.filterData = new HashMap<AgendaDateItem, List<IAgenda>>();
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes the group has an entry in filterData, which updateData puts for every date key
        // it adds to groups.
        return filterData.get(groups.get(groupPosition)).size();
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return filterData.get(groups.get(groupPosition)).get(childPosition);
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and change when the data changes, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group, since the same child position occurs in every group.
        return childPosition;
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        AgendaDateViewHolder holder;

        // A recycled row keeps its holder in the tag; only a newly inflated row gets a new holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.agenda_date_item, null);
            holder = new AgendaDateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AgendaDateViewHolder) convertView.getTag();
        }

        // Both states are set explicitly because a recycled holder may still show the other state.
        if (isExpanded) {
            holder.expand();
        } else {
            holder.collapse();
        }

        holder.applyColorScheme(colorScheme);
        holder.setData(groups.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View v = null;

        // Items come from the filtered lists in filterData, not from the map passed to updateData.
        final IAgenda a = filterData.get(groups.get(groupPosition)).get(childPosition);

        // The next item in the same group, or null at the end of the group, decides whether this
        // row draws its divider.
        final IAgenda aNext;
        if (filterData.get(groups.get(groupPosition)).size() > childPosition + 1) {
            aNext = filterData.get(groups.get(groupPosition)).get(childPosition + 1);
        } else {
            aNext = null;
        }

        // Time headers and sessions use different layouts; the casts below treat every item that
        // is not AGENDA_TIME as a Session.
        if (a.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME) {
            if (v == null) {
                v = inflater.inflate(R.layout.agenda_time_item, null);
                timeViewHolder = new AgendaTimeViewHolder(v);
                v.setTag(timeViewHolder);
            } else {
                timeViewHolder = (AgendaTimeViewHolder) v.getTag();
            }
            timeViewHolder.setData((AgendaTimeItem) a);
        } else {
            if (v == null) {
                v = inflater.inflate(R.layout.agenda_content_item, null);
                contentViewHolder = new AgendaContentViewHolder(v, colorScheme, ctx);
                v.setTag(contentViewHolder);
            } else {
                contentViewHolder = (AgendaContentViewHolder) v.getTag();
            }

            // The divider separates only sessions in the same time slot; for items [time, s1, s2,
            // time, s3], s1 shows a divider, s2 hides it before the next time header, and s3 hides
            // it as the last child.
            if ((aNext != null && aNext.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME) || isLastChild) {
                contentViewHolder.dismissDivider();
            } else {
                contentViewHolder.enableDivider();
            }

            // The holder gets the attendee data before isAttendee and setData run on the same
            // session.
            contentViewHolder.setAttendeeList(attendeeOfSession, sessions);

            //Get Attendee Status
            contentViewHolder.isAttendee((Session) a, ctx);


            contentViewHolder.setData((Session) a, ctx, breakOutSessionsMap);

            // Each bind sets a new listener, which replaces the one left from the row's earlier
            // use.
            contentViewHolder.flBooking.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The child is looked up again by its positions at click time, so it
                        // reflects filterData as it is when the user clicks.
                        final IAgenda child = filterData.get(groups.get(groupPosition)).get(childPosition);

                        // A booked session asks for confirmation before unbooking; OK checks it
                        // out and clears the booked flag.
                        if (((Session) child).isBooked()) {
                            final OKCancelDialog dialog = new OKCancelDialog(ctx, ctx.getString(R.string.alret), ctx.getString(R.string.unbook_session_alert));
                            // With cancel and outside touch turned off, only the OK or Cancel
                            // button closes the dialog.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOkClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    contentViewHolder.checkOutSession((Session) child);
                                    ((Session) child).setBooked(false);
                                }
                            });
                            dialog.setCancelClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // An unbooked session is first checked for conflicts: a count above
                            // zero needs confirmation before checkInBreakoutSession books it, and
                            // zero books it at once with checkInSession.
                            int conflictCount = contentViewHolder.countConflictBreakoutCurrSession((Session) child, ctx);
                            if (conflictCount > 0) {
                                final OKCancelDialog dialog = new OKCancelDialog(ctx, ctx.getString(R.string.alret), ctx.getString(R.string.unbook_conflicting_session));
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOkClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        contentViewHolder.checkInBreakoutSession((Session) child, breakOutSessionsMap);
                                        ((Session) child).setBooked(true);
                                    }
                                });
                                dialog.setCancelClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                contentViewHolder.checkInSession((Session) child);
                                ((Session) child).setBooked(true);
                            }
                        }
                    } catch (Exception e) {
                        // A failure inside the click handler is only printed; the dialog and
                        // booked flag stay as they were when it was thrown.
                        e.printStackTrace();
                    }

                }
            });
        }
        return v;
    }

    /*
     (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Update data in Adapter
     *
     * @param agendaMap
     */
    public void updateData(Map<AgendaDateItem, List<IAgenda>> agendaMap, HashMap<String, Session> sessions, HashMap<String, ArrayList<Session>> breakOutSessionsMap) {
        // A null map leaves groups, filterData and the session maps unchanged and sends no
        // notification.
        if (agendaMap != null) {
            groups.clear();
            groups.addAll(agendaMap.keySet());

            // Group order comes only from this sort, because filterData is a hash map with no
            // order of its own.
            Collections.sort(groups, new AgendaDateItemComparator());

            this.sessions = sessions;

            this.breakOutSessionsMap = breakOutSessionsMap;

            Iterator<AgendaDateItem> iterator = agendaMap.keySet().iterator();
            while (iterator.hasNext()) {
                AgendaDateItem key = iterator.next();
                List<IAgenda> itemList = agendaMap.get(key);
                filteredAgenda = new ArrayList<IAgenda>();
                for (int i = 0; i < itemList.size(); i++) {
                    IAgenda a = itemList.get(i);
                    // Time headers are always kept, in their original order.
                    if (a.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME) {
                        filteredAgenda.add(a);
                    }
                    if (a.getAgendaType() == IAgenda.AgendaType.AGENDA_ITEM) {
                        Session session = (Session) a;
                        // Sets the booked flag if the current user is an attendee; it never clears
                        // a flag that is already set.
                        isAttendee((Session) a, ctx);
                        // Example with breakouts A, B and C sharing a start time and only B
                        // booked: B is added because it is booked, while A and C find B booked
                        // among their siblings and are dropped. With none booked, each finds only
                        // unbooked siblings and all three are added.
                        if (((Session) a).isBreakOut()) {
                            if (((Session) a).isBooked() && !Contains(filteredAgenda, (((Session) a).getId()))) {
                                filteredAgenda.add(a);
                            } else {
                                // Finds the other sessions in this.sessions with the same start
                                // time; an unbooked breakout with no such sibling, or with
                                // sessions null, is not added.
                                checkBreakoutSession(session, this.sessions);
                                if (breakoutSessionsOfCurrSession.size() > 0) {
                                    boolean isBooked = false;
                                    Iterator iteratorBreakout = breakoutSessionsOfCurrSession.keySet().iterator();
                                    while (iteratorBreakout.hasNext()) {
                                        String key1 = (String) iteratorBreakout.next();
                                        Session sessionBreakout = breakoutSessionsOfCurrSession.get(key1);
                                        // Each sibling is marked from the attendee map before its
                                        // flag is read, since it may not have been processed yet.
                                        isAttendee(sessionBreakout, ctx);
                                        if (breakoutSessionsOfCurrSession.get(key1).isBooked()) {
                                            isBooked = true;
                                            break;
                                        }
                                    }
                                    if (!isBooked) {
                                        filteredAgenda.add(a);
                                    }
                                }
                            }
                        } else {
                            // Sessions that are not breakouts are always kept.
                            filteredAgenda.add(a);
                        }
                    }
                }
                // Replaces any list stored earlier for this date key.
                filterData.put(key, filteredAgenda);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the current user id from AppSingleton and falls back to AuthPreferences when it is
     * null; if both are null or the session has no attendee map, the session is left unchanged.
     */
    private void isAttendee(Session s, Context ctx) {
        String curr_user_id = AppSingleton.getInstance().getUserId();
        if (curr_user_id == null) {
            AuthPreferences authPreferences = new AuthPreferences(ctx);

            curr_user_id = authPreferences.getUserId();
        }
        HashMap<String, Boolean> attendeeMap = attendeeOfSession.get(s.getId());

        if (attendeeMap != null && curr_user_id != null) {
            Iterator iterator = attendeeMap.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                if (curr_user_id.equalsIgnoreCase(key)) {
                    s.setBooked(true);
                    break;
                }
            }
        }
    }

    /**
     * Returns true when a session in the list has exactly the given id; time headers and sessions
     * with a null id never match.
     */
    private boolean Contains(List<IAgenda> list, String SessionId) {
        boolean isAlreadyPresent = false;

        for (int i = 0; i < list.size(); i++) {
            IAgenda a = list.get(i);
            if (a.getAgendaType() != IAgenda.AgendaType.AGENDA_TIME) {
                if (((Session) a).getId() != null && (((Session) a).getId().equals(SessionId))) {
                    isAlreadyPresent = true;
                    break;
                }
            }
        }

        return isAlreadyPresent;
    }

    /**
     * Collects every other session in allSessions whose start time string equals the current one,
     * ignoring case, and flags each one as a breakout as a side effect. Example: current id "1"
     * starting at "1000", with allSessions holding "2" at "1000" and "3" at "2000", gives a map
     * with only "2". Either argument being null gives an empty map.
     */
    private HashMap<String, Session> checkBreakoutSession(Session currentSession, HashMap<String, Session>
            allSessions) {

        // A new map on each call, also stored in the field that updateData reads.
        breakoutSessionsOfCurrSession = new HashMap<String, Session>();

        if (currentSession != null && allSessions != null) {

            Iterator iterator = allSessions.keySet().iterator();

            while (iterator.hasNext()) {

                String key = (String) iterator.next();
                Session sessionToCheck = allSessions.get(key);

                if ((currentSession != null && sessionToCheck != null)
                        && (currentSession.getStartDateTimeUnix() != null && sessionToCheck.getStartDateTimeUnix() != null)
                        && (currentSession.getStartDateTimeUnix().equalsIgnoreCase(sessionToCheck.getStartDateTimeUnix()))
                        && (!currentSession.getId().equals(sessionToCheck.getId()))) {

                    sessionToCheck.setBreakOut(true);
                    breakoutSessionsOfCurrSession.put(key, sessionToCheck);
                }
            }
        }
        return breakoutSessionsOfCurrSession;
    }

    /**
     * Must be called before updateData, because isAttendee reads this map without a null check.
     */
    public void setAttendeeOfSession(HashMap<String, HashMap<String, Boolean>> mapAttendee) {
        this.attendeeOfSession = mapAttendee;
    }
}
