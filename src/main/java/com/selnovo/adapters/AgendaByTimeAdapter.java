package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnovo.R;
import com.selnovo.comparators.AgendaDateItemComparator;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.fragments.events.agenda.ByTimeAgendaFragment;
import com.selnovo.holders.impl.AgendaContentViewHolder;
import com.selnovo.holders.impl.AgendaDateViewHolder;
import com.selnovo.holders.impl.AgendaTimeViewHolder;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Session;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.models.temp.AgendaTimeItem;
import com.selnovo.threading.UIThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter implementation used for the <b>agenda by time</b> view.
 *
 * @see BaseExpandableListAdapter
 */
public class AgendaByTimeAdapter extends BaseExpandableListAdapter {
    // this is the data set that will be used to show the data on the view
    private List<AgendaDateItem> groups;
    /**
     * Children of each date, keyed by the same AgendaDateItem objects held in groups. Every entry
     * in groups must map to a non-null list here, or getChildrenCount, getChild and getChildView
     * throw on the lookup.
     */
    private Map<AgendaDateItem, List<IAgenda>> data;
    // this is the inflater which will be used by this adapter to render the
    // data on view
    private LayoutInflater inflater;

    // Keep this instance for further updates on UI
    private AgendaTimeViewHolder timeViewHolder;
    // Keep this instance for further updates on UI
    private AgendaContentViewHolder contentViewHolder;
    // Color scheme for the adapter

    private String colorScheme = "#000000";

    private HashMap<String, Session> sessions = new HashMap<String, Session>();
    private HashMap<String, Session> breakoutSessionsOfCurrSession;
    /**
     * Starts empty so setData gets a map even before the first updateData.
     */
    private HashMap<String, ArrayList<Session>> breakOutSessionsMap = new HashMap<>();
    /**
     * Stays null until setAttendeeOfSession is called, and is handed to each content holder as is.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeOfSession;

    private Context ctx;

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Constructor of the class
     *
     * @param context the context of this list from which is necessary from now
     *                on with the LayoutInflater object
     */
    public AgendaByTimeAdapter(Context context) {
        // the service that is responsible to get the view, we are calling it
        // from the constructor and we are using the current activity as a
        // context
        inflater = LayoutInflater.from(context);
        // initialize the list of message that will be shown on the screen
        data = new HashMap<AgendaDateItem, List<IAgenda>>();
        groups = new ArrayList<AgendaDateItem>();

        ctx = context;
    }

    @Override
    public int getGroupCount() {
        // number of lines in the list
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // number of elements contained for the given group position
        return data.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // the value of the group
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // the value of a child element of a group
        return data.get(groups.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are positions, which is why hasStableIds returns false: they shift whenever updateData
     * re-sorts the groups.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // the id of the group to easy refer to it
        return groupPosition;
    }

    /**
     * A child id is only unique within its own group, since every group has a child 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // the childId to easy refer to it
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // reuse the existing View instead of creating a new one for each row
        AgendaDateViewHolder holder;

        // Only a fresh row is inflated and tagged. A recycled group row already carries its
        // AgendaDateViewHolder, and there is only one group layout, so the cast holds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.agenda_date_item, null);
            holder = new AgendaDateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AgendaDateViewHolder) convertView.getTag();
        }

        // A recycled row may have been in the other state, so the indicator is set on every bind.
        if (isExpanded) {
            holder.expand();
        } else {
            holder.collapse();
        }

        // The colour is applied on every bind, so recycled rows pick up the current scheme.
        holder.applyColorScheme(colorScheme);
        holder.setData(groups.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View item = null;

        // A child is either an AGENDA_TIME heading, an AgendaTimeItem, or a Session. Anything that
        // is not a time heading is cast to Session below.
        IAgenda currentItem = data.get(groups.get(groupPosition)).get(
                childPosition);

        IAgenda nextItem;

        // nextItem stays null for the last child of the group. It is used only to decide the
        // divider.
        if (data.get(groups.get(groupPosition)).size() > childPosition + 1) {
            nextItem = data.get(groups.get(groupPosition)).get(
                    childPosition + 1);
        } else {
            nextItem = null;
        }

        if (currentItem.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME) {

            if (item == null) {

                // Each call inflates a fresh row; convertView is not used.
                item = inflater.inflate(R.layout.agenda_time_item, null);
                // This field is overwritten on every bind and refers to the row bound most
                // recently.
                timeViewHolder = new AgendaTimeViewHolder(item);
                item.setTag(timeViewHolder);

            } else {
                timeViewHolder = (AgendaTimeViewHolder) item.getTag();
            }

            timeViewHolder.setData((AgendaTimeItem) currentItem);
        } else {
            if (item == null) {
                item = inflater.inflate(R.layout.agenda_content_item, null);
                // The click listener below keeps the holder of its own row, captured when the
                // row is bound.
                contentViewHolder = new AgendaContentViewHolder(item,
                        colorScheme, ctx);
                item.setTag(contentViewHolder);

            } else {
                contentViewHolder = (AgendaContentViewHolder) item.getTag();
            }

            // determine if divider should be visible or not
            if ((nextItem != null && nextItem.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME)
                    || isLastChild) {
                // The divider is hidden before a time heading and after the last child, so a block
                // of sessions ends without a trailing line.
                contentViewHolder.dismissDivider();
            } else {
                contentViewHolder.enableDivider();
            }

            // fill out data
            contentViewHolder.setAttendeeList(attendeeOfSession, sessions);
            contentViewHolder.isAttendee((Session) currentItem, ctx);
            contentViewHolder.setData((Session) currentItem, ctx,
                    breakOutSessionsMap);
           
            // add onclick option
            final AgendaContentViewHolder rowHolder = contentViewHolder;
            contentViewHolder.flBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AgendaContentViewHolder contentViewHolder = rowHolder;
                    // The item is looked up again at click time from the current data, using the
                    // positions captured when the row was bound.
                    final IAgenda clickedContent = data.get(groups
                            .get(groupPosition)).get(childPosition);
                    // A booked session asks for confirmation before checking out. An unbooked one
                    // is first checked for breakout conflicts.
                    if (((Session) clickedContent).isBooked()) {
                        final OKCancelDialog msg = new OKCancelDialog(ctx, ctx
                                .getString(R.string.alret), ctx
                                .getString(R.string.unbook_session_alert));
                        // The dialog closes only through OK or Cancel.
                        msg.setCancelable(false);
                        msg.setCanceledOnTouchOutside(false);
                        msg.setOkClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                msg.dismiss();
                                // send request to unbook session
                                contentViewHolder
                                        .checkOutSession((Session) clickedContent);

                                ((Session) clickedContent).setBooked(false);
                                refreshAfterBooking();

                            }
                        });
                        msg.setCancelClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                msg.dismiss();
                            }
                        });
                        msg.show();
                    } else {
                        int conflictResult = contentViewHolder
                                .countConflictBreakoutCurrSession(
                                        ((Session) clickedContent), ctx);
                        // A positive count shows the conflict dialog; zero checks in straight
                        // away.
                        if (conflictResult > 0) {

                            final OKCancelDialog msg = new OKCancelDialog(ctx,
                                    ctx.getString(R.string.alret), ctx
                                    .getString(R.string.unbook_conflicting_session));
                            msg.setCancelable(false);
                            msg.setCanceledOnTouchOutside(false);
                            msg.setOkClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    msg.dismiss();

                                    contentViewHolder.checkInBreakoutSession(
                                            (Session) clickedContent,
                                            breakOutSessionsMap);

                                    ((Session) clickedContent).setBooked(true);
                                    refreshAfterBooking();

                                }
                            });
                            msg.setCancelClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    msg.dismiss();

                                }
                            });
                            msg.show();
                        } else {
                            contentViewHolder.checkInSession((Session) clickedContent);
                            ((Session) clickedContent).setBooked(true);
                            refreshAfterBooking();
                        }
                    }
                    
                }
            });
        }

        return item;
    }

    // Runs on the UI thread after 500 ms. ByTimeAgendaFragment.fragment must be
    // non-null by then, and it is notified before this list redraws.
    private void refreshAfterBooking() {
        UIThread.getInstance().postDelayed(new Runnable(){
            @Override
            public void run(){
                ByTimeAgendaFragment.fragment.notifySessionBook();
                notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Call this method when new data has to be shown inside the list
     *
     * @param items Items to be shown inside the list
     */
    public void updateData(Map<AgendaDateItem, List<IAgenda>> items,
                           HashMap<String, Session> sessions,
                           HashMap<String, Session> breakoutSessions,
                           HashMap<String, ArrayList<Session>> breakOutSessionsMap) {

        // if the items are null, do nothing
        if (items != null) {
            // update the value that is currently used by this adapter
            groups.clear();
            // This runs only for non-null items. A null call keeps the previous content and
            // triggers no redraw.
            groups.addAll(items.keySet());

            // Group order comes only from AgendaDateItemComparator, because the key set of a
            // HashMap has no defined order.
            Collections.sort(groups, new AgendaDateItemComparator());

            data.clear();
            // putAll copies references, so the caller's lists themselves become the children.
            // Later changes to them show on the next redraw.
            data.putAll(items);
            // These maps are stored as passed, not copied, and may be null if the caller passes
            // null.
            this.sessions = sessions;
            this.breakoutSessionsOfCurrSession = breakoutSessions;
            this.breakOutSessionsMap = breakOutSessionsMap;

            // receiving new data on UI thread indicates data *has* changed, so
            // call this
            notifyDataSetChanged();
        }
    }

    /**
     * Set apart from updateData, and read only by rows bound after this call.
     */
    public void setAttendeeOfSession(HashMap<String, HashMap<String, Boolean>> attendeeOfSession) {
        this.attendeeOfSession = attendeeOfSession;
    }
}
