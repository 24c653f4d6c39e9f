/*
 * Binds a RecyclerView of events, where each row shows an icon or a color-tinted placeholder, a
 * title, a date range and a lock icon for password-protected events. Two flags fixed at
 * construction choose the behavior: isMyEvent picks subscribing plus long-press removal over the
 * search click handler, and isFromContainer picks whether the Context is cast to
 * AppContainerActivity or AppMainEventsActivity. The Context passed in must therefore be that
 * activity. updateData replaces the list contents and rebinds every row.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppContainerActivity;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.models.db.Event;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Custom adapter to populate events in a list, either the user's own events
 * or events found by search
 *
 */
public class MyEventsAdapter extends RecyclerView.Adapter<MyEventsAdapter.ChildViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * smallTimeFormat leaves out the year and is used for a range start within the end's year;
     * timeFormat adds a two-digit year.
     */
    private SimpleDateFormat smallTimeFormat, timeFormat;
    /**
     * Starts empty with the first constructor; the second keeps the caller's list object itself,
     * so later updateData calls clear and refill that same list.
     */
    private List<Event> eventList;
    private boolean isMyEvent, isFromContainer;

    /**
     * Constructor
     *
     * @param context
     * @param isMyEvent
     * @param isFromContainer
     */
    public MyEventsAdapter(Context context, boolean isMyEvent, boolean isFromContainer) {
        this.isMyEvent = isMyEvent;
        this.context = context;
        inflater = LayoutInflater.from(context);
        smallTimeFormat = new SimpleDateFormat("dd MMM");
        timeFormat = new SimpleDateFormat("dd MMM yy");
        this.isFromContainer = isFromContainer;
        eventList = new ArrayList<Event>();
    }

    /**
     * Constructor
     *
     * @param context
     * @param isMyEvent
     * @param eventList
     * @param isFromContainer
     */
    public MyEventsAdapter(Context context, boolean isMyEvent, List<Event> eventList, boolean isFromContainer) {
        this.isMyEvent = isMyEvent;
        this.context = context;
        this.eventList = eventList;
        inflater = LayoutInflater.from(context);
        smallTimeFormat = new SimpleDateFormat("dd MMM");
        timeFormat = new SimpleDateFormat("dd MMM yy");
        this.isFromContainer = isFromContainer;
    }

    /**
     * Refresh the list
     */
    public void clearRemoveObjects() {
        // Only tells the RecyclerView to rebind every row; the list itself is not changed.
        notifyDataSetChanged();

    }

    @Override
    public ChildViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching applies the parent's layout params and
        // leaves attaching to RecyclerView.
        View v = inflater.inflate(R.layout.upcoming_event_item, parent, false);
        return new ChildViewHolder(v);
    }

    @Override
    public void onBindViewHolder(
            ChildViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are recycled across positions, and
        // each handler must capture the current Event.
        final Event data = eventList.get(position);
        setDataEvent(holder, data);
        setListeners(holder.main_view, data);

    }

    public Event getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public int getItemCount() {
        return (eventList.size());
    }

    /**
     * Looks up the row's views once for each inflated row.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        public ImageView event_icon;
        public HCTextView event_name;
        public LinearLayout main_view;
        public TextView event_date;
        public ImageView event_security_icon;

        public ChildViewHolder(View itemView) {
            super(itemView);
            event_icon = (ImageView) itemView.findViewById(R.id.event_icon);
            event_name = (HCTextView) itemView.findViewById(R.id.event_name);
            main_view = (LinearLayout) itemView.findViewById(R.id.main_view);
            event_date = (HCTextView) itemView.findViewById(R.id.event_date);
            event_security_icon = (ImageView) itemView.findViewById(R.id.event_security_icon);

        }
    }

    /**
     * Shortens the range by dropping the parts that start and end share; both calendars and both
     * formatters use the default time zone.
     */
    private String getWhen(long startTime, long endTime) {
        Calendar start = new GregorianCalendar();
        start.setTimeInMillis(startTime);
        Calendar end = new GregorianCalendar();
        end.setTimeInMillis(endTime);
        String result;
        // Checks year, then month, then day: different years show both dates in full, same year
        // shows the start without its year, same month shows only the two-digit start day, and the
        // same day shows one full date. Example: days 3 and 15 of one month give "03 - " followed
        // by the end in dd MMM yy form.
        if (start.get(Calendar.YEAR) != end.get(Calendar.YEAR))
            result = timeFormat.format(start.getTime()) + " - " + timeFormat.format(end.getTime());
        else if (start.get(Calendar.MONTH) != end.get(Calendar.MONTH))
            result = smallTimeFormat.format(start.getTime()) + " - " + timeFormat.format(end.getTime());
        else if (start.get(Calendar.DAY_OF_MONTH) != end.get(Calendar.DAY_OF_MONTH))
            result = String.format("%02d", start.get(Calendar.DAY_OF_MONTH)) + " - " + timeFormat.format(end.getTime());
        else
            result = timeFormat.format(new Date(startTime));
        return result;
    }

    /**
     * Makes the row visible and sets its click handler; long-press removal is added only when
     * isMyEvent is true.
     */
    private void setListeners(View convertView, final Event data) {
        convertView.setVisibility(View.VISIBLE);
        //on click on event
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMyEvent) {
                    if (isFromContainer)
                        ((AppContainerActivity) context).subscribeEvent(data);
                    else
                        ((AppMainEventsActivity) context).subsribeEvent(data);
                } else {
                    if (isFromContainer)
                        ((AppContainerActivity) context).SearchEventItemClickListener(data);
                    else
                        ((AppMainEventsActivity) context).SearchEventItemClickListener(data);
                }
            }
        });

        //on long click event remove event
        if (isMyEvent) {
            // No long-click listener is set when isMyEvent is false; since isMyEvent is fixed for
            // each adapter, recycled rows never carry one from the other mode.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Only OK or Cancel closes this dialog; OK removes the event through the host
                    // activity.
                    final OKCancelDialog dialog = new OKCancelDialog(context, context.getString(R.string.alret), context.getString(R.string.remove_event_msg));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (isFromContainer)
                                ((AppContainerActivity) context).RemoveEvent(data);
                            else
                                ((AppMainEventsActivity) context).RemoveEvent(data);
                        }
                    });
                    dialog.setCancelClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // fire as well.
                    return true;
                }
            });
        }
    }

    /**
     * The lock icon is made INVISIBLE rather than GONE, so it keeps its space and the row layout
     * stays the same whether or not the event needs a password.
     */
    private void setDataEvent(ChildViewHolder holder, Event data) {
        //SetImage
        if (data.getAppIconSmall() != null && !data.getAppIconSmall().isEmpty())
            HCApplication.getImageLoader().displayImage(data.getAppIconSmall(), holder.event_icon, HCApplication.getDisplayEventImageOptionsRounded());
        else {
            // With no icon URL, the rounded background is tinted with the event's color; SRC_ATOP
            // keeps the drawable's shape and replaces its color.
            Drawable d = context.getResources().getDrawable(R.drawable.round_corner_bg);
            d.setColorFilter(CommonUtils.parseColor(data.getColourScheme()), PorterDuff.Mode.SRC_ATOP);
            holder.event_icon.setImageDrawable(d);
        }
        //set data
        if (data.getTitle() != null)
            holder.event_name.setText(data.getTitle());
        else
            holder.event_name.setText("");
        // The range is shown only when the start string is present. A null title or start empties
        // that TextView.
        if (data.getStartDateTimeUnix() != null)
            holder.event_date.setText(getWhen(
                    data.getStartTimeInMilliseconds(),
                    data.getEndTimeInMilliseconds()));
        else
            holder.event_date.setText("");
        //set image if event is private or not
        if (data.getEventSec() != null && data.getEventSec().equalsIgnoreCase("password"))
            holder.event_security_icon.setVisibility(View.VISIBLE);
        else
            holder.event_security_icon.setVisibility(View.INVISIBLE);
    }

    /**
     * Updated Data in Adapter
     *
     * @param data
     */
    public void updateData(List<Event> data) {
        // A null list is ignored. The contents are copied first, so data may be the same list as eventList.
        if (data != null) {
            final List<Event> copy;
            // The copy is taken while holding data's monitor, so code that also synchronizes on
            // that list cannot change it in the middle of the copy.
            synchronized (data) {
                copy = new ArrayList<Event>(data);
            }

            // Called on the UI thread, so the list changes and the view is told together.
            if (eventList != null)
                eventList.clear();
            eventList.addAll(copy);
            // Rebinds every row, since the whole list may have changed.
            notifyDataSetChanged();
        }
    }
}
