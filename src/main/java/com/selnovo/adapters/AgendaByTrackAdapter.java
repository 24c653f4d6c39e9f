package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnovo.R;
import com.selnovo.comparators.TrackComparator;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.holders.impl.AgendaContentTypeViewHolder;
import com.selnovo.holders.impl.AgendaContentViewHolder;
import com.selnovo.holders.impl.AgendaDateViewHolder;
import com.selnovo.holders.impl.AgendaTimeViewHolder;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Track;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.models.temp.AgendaTimeItem;
import com.selnovo.threading.UIThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter implementation used for the <b>agenda by track</b> view.
 *
 * @see BaseExpandableListAdapter
 */
public class AgendaByTrackAdapter extends BaseExpandableListAdapter {

    // this is the data set that will be used to show the data on the view
    private List<Track> groups;
    /**
     * Children of each track, keyed by the Track objects held in groups. Every track in groups
     * needs a non-null list here, or the count and child lookups throw.
     */
    private Map<Track, List<IAgenda>> data;

    // this is the inflater which will be used by this adapter to render the
    // data on view
    private LayoutInflater inflater;

    // Keep this instance for further updates on UI
    private AgendaContentViewHolder contentViewHolder;
    // Keep this instance for further updates on UI
    private AgendaTimeViewHolder timeViewHolder;

    // Keep this instance for further updates on UI
    private AgendaDateViewHolder dateViewHolder;

    // Color scheme for the adapter
    private String colorScheme = "#000000";

    /**
     * Null until the first updateData, and passed to setAttendeeList as it stands.
     */
    private HashMap<String, Session> sessions;
    private HashMap<String, Session> breakoutSessionsOfCurrSession;
    /**
     * Starts empty so setData gets a map before the first updateData.
     */
    private HashMap<String, ArrayList<Session>> breakOutSessionsMap = new HashMap<>();
    /**
     * Null until setAttendeeOfSession is called.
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
    public AgendaByTrackAdapter(Context context) {
        // the service that is responsible to get the view, we are calling it
        // from the constructor and we are using the current activity as a
        // context
        inflater = LayoutInflater.from(context);

        // initialize the list of message that will be shown on the screen
        data = new HashMap<Track, List<IAgenda>>();
        groups = new ArrayList<Track>();

        ctx = context;
    }

    @Override
    public int getGroupCount() {
        // number of rows in the list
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
     * Position-based ids, consistent with hasStableIds returning false, since updateData re-sorts
     * the tracks.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // the id of the group in order to easy refer to it
        return groupPosition;
    }

    /**
     * A child id is only unique within one track.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // the childId to easy refer to it
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // there are no stable ids for this list
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // reuse the existing View instead of creating a new one for each row
        AgendaContentTypeViewHolder holder;

        // Only new rows are inflated and tagged. Recycled group rows always carry an
        // AgendaContentTypeViewHolder, because there is a single group layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.agenda_content_item_type, null);
            holder = new AgendaContentTypeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AgendaContentTypeViewHolder) convertView.getTag();
        }

        // The indicator is reset on every bind because a recycled row may show the other state.
        if (isExpanded) {
            holder.expandIndicator();
        } else {
            holder.collapseIndicator();
        }

        holder.applyColorScheme(colorScheme);
        holder.setData(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View item;

        // Must be non-null for every track in groups.
        List<IAgenda> content = data.get(groups.get(groupPosition));

        IAgenda currentItem;
        currentItem = content.get(childPosition);

        IAgenda nextItem;

        // The last child gets a null nextItem. This relies on childPosition being below
        // content.size().
        if (childPosition + 1 != content.size()) {
            nextItem = content.get(childPosition + 1);
        } else {
            nextItem = null;
        }

        // There are three child kinds: AGENDA_TIME is an AgendaTimeItem, AGENDA_ITEM is a Session,
        // and anything else is cast to AgendaDateItem. Each kind inflates its own fresh row, and
        // convertView is never reused, so a holder never lands on a row of another layout.
        if (currentItem.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME) {
            // show time viewHolder
            item = inflater.inflate(R.layout.agenda_time_item_by_track, null);
            // Overwritten on every bind; it refers to the most recently bound time row.
            timeViewHolder = new AgendaTimeViewHolder(item);
            timeViewHolder.setData((AgendaTimeItem) currentItem);
        } else if (currentItem.getAgendaType() == IAgenda.AgendaType.AGENDA_ITEM) {

            item = inflater.inflate(R.layout.agenda_content_item_by_track, null);
            // The booking listeners read this field at click time, so they go through the content
            // holder bound last.
            contentViewHolder = new AgendaContentViewHolder(item, colorScheme, ctx
            );
            contentViewHolder.disableGroupIndicator();
            // Unlike the by-time list, the last child keeps its divider. Only a following time
            // heading hides it.
            if ((nextItem != null && nextItem.getAgendaType() == IAgenda.AgendaType.AGENDA_TIME)) {
                contentViewHolder.dismissDivider();
            } else {
                contentViewHolder.enableDivider();
            }
            contentViewHolder.setAttendeeList(attendeeOfSession, sessions);
            contentViewHolder.isAttendee((Session) currentItem, ctx);
            contentViewHolder.setData((Session) currentItem,
                    ctx, breakOutSessionsMap);
            // add onclick option for booking session
            contentViewHolder.flBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again at click time using the positions captured at bind.
                    final IAgenda clickedContent = data.get(groups
                            .get(groupPosition)).get(childPosition);
                    // A booked session asks before checking out. Otherwise conflicts with
                    // breakouts are counted first.
                    if (((Session) clickedContent).isBooked()) {
                        final OKCancelDialog msg = new OKCancelDialog(ctx,
                                ctx.getString(R.string.alret),
                                ctx.getString(R.string.unbook_session_alert));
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
                        // A positive conflict count shows a confirmation dialog; zero checks in
                        // directly.
                        if (conflictResult > 0) {
                            final OKCancelDialog msg = new OKCancelDialog(ctx,
                                    ctx.getString(R.string.alret),
                                    ctx.getString(R.string.unbook_conflicting_session));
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
                            // send request to mark session as booked
                            contentViewHolder.checkInSession((Session) clickedContent);
                            ((Session) clickedContent).setBooked(true);
                            refreshAfterBooking();
                        }
                    }
                }
            });
        } else {
            // Any type other than AGENDA_TIME or AGENDA_ITEM must be an AgendaDateItem, or this
            // cast throws.
            item = inflater.inflate(R.layout.agenda_date_item_by_track, null);
            dateViewHolder = new AgendaDateViewHolder(item);
            dateViewHolder.disableGroupIndicator();
            dateViewHolder.applyColorScheme(colorScheme);
            dateViewHolder.setData((AgendaDateItem) currentItem);
        }

        return item;
    }

    // Redraws after 1000 ms. Only this adapter is refreshed; no fragment is
    // notified.
    private void refreshAfterBooking() {
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 1000);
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
    public void updateData(Map<Track, List<IAgenda>> items,
                           HashMap<String, Session> sessions,
                           HashMap<String, Session> sessionsFromServer,
                           HashMap<String, ArrayList<Session>> breakOutSessionsMap) {

        // if the items are null, do nothing
        if (items != null) {
            // update the value that is currently used by this adapter
            groups.clear();
            groups.addAll(items.keySet());

            // Track order comes only from TrackComparator, because HashMap key order is undefined.
            Collections.sort(groups, new TrackComparator());

            data.clear();
            // The caller's lists are held by reference, not copied.
            data.putAll(items);
            this.sessions = sessions;
            this.breakoutSessionsOfCurrSession = sessionsFromServer;
            this.breakOutSessionsMap = breakOutSessionsMap;

            // receiving new data on UI thread indicates data *has* changed, so
            // call this
            notifyDataSetChanged();

        }
    }

    /**
     * Read only by child rows bound after this call.
     */
    public void setAttendeeOfSession(HashMap<String, HashMap<String, Boolean>> attendeeOfSession) {
        this.attendeeOfSession = attendeeOfSession;

    }


}
