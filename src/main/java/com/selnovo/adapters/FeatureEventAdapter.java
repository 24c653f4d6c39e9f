/*
 * Binds events to cards in a RecyclerView. Each card gets the event's colour scheme as a tint, an
 * icon or a tinted rounded placeholder, the title, a date range from getWhen, and a lock icon when
 * the event's security value is "password". Clicks are passed to the host activity, cast to
 * AppContainerActivity or AppMainEventsActivity according to isFromContainer. updateData refills
 * the list in place and posts notifyDataSetChanged one second later through UIThread.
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

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppContainerActivity;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.models.db.Event;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Adapter to feature recycler view items
 *
 */
public class FeatureEventAdapter extends RecyclerView.Adapter<FeatureEventAdapter.FeatureViewHolder>{

    /**
     * Event items
     */
    private List<Event> eventList;
    /**
     * Inflater
     */
    private LayoutInflater inflater;
    /**
     * Context
     */
    private Context context;
    /**
     * Short time formatter
     */
    private SimpleDateFormat smallTimeFormat;
    /**
     * Time formatter
     */
    private SimpleDateFormat timeFormat;
    /**
     * Is from container activity
     */
    private boolean isFromContainer;

    /**
     * The list is kept by reference and refilled in place by updateData, so the caller's list
     * changes too. Both formats use the default locale: "dd MMM" gives day and short month, and
     * "dd MMM yy" adds a two-digit year.
     */
    public FeatureEventAdapter(Context context, List<Event> events, boolean isFromContainer) {
        this.context = context;
        eventList = events;
        inflater = LayoutInflater.from(context);
        smallTimeFormat = new SimpleDateFormat("dd MMM");
        timeFormat = new SimpleDateFormat("dd MMM yy");
        this.isFromContainer = isFromContainer;
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.feature_event_item, parent, false);
        return new FeatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        // event is final so the click listener captures it. The listener is set again on every
        // bind, so a recycled holder always refers to the event it currently shows.
        final Event event = eventList.get(position);
        setDataEvent(holder,event);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an instance of the activity chosen by isFromContainer, or
                // the cast throws ClassCastException when the card is clicked.
                if (isFromContainer) {
                    ((AppContainerActivity) context).SearchEventItemClickListener(event);
                } else {
                    ((AppMainEventsActivity) context).SearchEventItemClickListener(event);
                }
            }
        });
    }

    /**
     * Populate event view with specified event data
     *
     * @param holder holder to populate
     * @param event one event model
     */
    private void setDataEvent(FeatureViewHolder holder, Event event) {
        Drawable transpDrawable = context.getResources().getDrawable(R.drawable.event_container_bg);
        // SRC_ATOP tints only the opaque pixels of the card background, using the event's colour
        // scheme.
        transpDrawable.setColorFilter(CommonUtils.parseColor(event.getColourScheme()), PorterDuff.Mode.SRC_ATOP);
        // Without an icon URL, a rounded shape tinted with the same colour is shown instead.
        if (event.getAppIconSmall() != null && !event.getAppIconSmall().isEmpty())
            HCApplication.getImageLoader().displayImage(event.getAppIconSmall(), holder.event_icon, HCApplication.getDisplayEventImageOptionsRounded());
        else {
            Drawable iconDrawable = context.getResources().getDrawable(R.drawable.round_corner_bg);
            iconDrawable.setColorFilter(CommonUtils.parseColor(event.getColourScheme()), PorterDuff.Mode.SRC_ATOP);
            holder.event_icon.setImageDrawable(iconDrawable);
        }
        holder.event_bg.setBackground(transpDrawable);
        if (event.getTitle() != null) {
            holder.event_name.setText(event.getTitle());
        } else {
            // Text is cleared explicitly so a recycled holder does not show the previous event's
            // title.
            holder.event_name.setText("");
        }
        // The null check is done on the unix start value, while the text is built from the
        // millisecond getters.
        if (event.getStartDateTimeUnix() != null) {
            holder.event_date.setText(getWhen(event.getStartTimeInMilliseconds(), event.getEndTimeInMilliseconds()));
        } else {
            holder.event_date.setText("");
        }
        // The match ignores case. INVISIBLE keeps the icon's space in the layout, so the card
        // layout does not shift.
        if (event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password"))
            holder.event_security_icon.setVisibility(View.VISIBLE);
        else
            holder.event_security_icon.setVisibility(View.INVISIBLE);
    }

    /**
     * Format the date from two timestamps show the format "start - end" if the end time diff from the start time
     *
     * @param startMillisecs
     * @param endMillisecs
     * @return Printable time lapse
     */
    private String getWhen(long startMillisecs, long endMillisecs) {
        // Builds the label by comparing year, then month, then day of month of start and end in
        // the default time zone, and stops at the first field that differs.
        Calendar startCal = new GregorianCalendar();
        startCal.setTimeInMillis(startMillisecs);
        Calendar endCal = new GregorianCalendar();
        endCal.setTimeInMillis(endMillisecs);
        String dateReadable = "";
        if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
            // Different years: both ends use the full format, each with its own year.
            dateReadable = timeFormat.format(startCal.getTime()) + " - "
                    + timeFormat.format(endCal.getTime());
        } else if (startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH)) {
            // Same year, different month: the start drops its year, and the end gives the full
            // date.
            dateReadable = smallTimeFormat.format(startCal.getTime())
                    + " - " + timeFormat.format(endCal.getTime());
        } else if (startCal.get(Calendar.DAY_OF_MONTH) != endCal
                .get(Calendar.DAY_OF_MONTH)) {
            // Same month, different day: only the start day is shown, padded to two digits (day 3
            // becomes "03"), followed by the full end date.
            dateReadable = String.format("%02d", startCal.get(Calendar.DAY_OF_MONTH)) + " - "
                    + timeFormat.format(endCal.getTime());
        } else {
            // Same day: a single full date built from the start time only.
            dateReadable = timeFormat.format(new Date(startMillisecs));
        }

        return dateReadable;
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    /**
     * Update all adapter data with a new one
     *
     * @param events new event items
     */
    public void updateData(List<Event> events) {
        // A null list is ignored and the current events stay on screen.
        if (events != null) {
            if (eventList != null) {
                eventList.clear();
            }
            // Locks the incoming list while copying, which only keeps out other code that
            // synchronizes on that same list object.
            synchronized (events) {
                eventList.addAll(events);
            }
            // The list contents change at once, but the RecyclerView is told about it only 1000 ms
            // later, on the UI thread.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * View holder
     */
    class FeatureViewHolder extends RecyclerView.ViewHolder{

        /**
         * Views are looked up once in the constructor and reused each time the holder is rebound.
         */
        public View event_bg;
        public ImageView event_icon;
        public HCTextView event_name;
        public HCTextView event_date;
        public ImageView event_security_icon;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            event_bg = itemView.findViewById(R.id.event_bg);
            event_icon = (ImageView) itemView.findViewById(R.id.event_icon);
            event_name = (HCTextView) itemView.findViewById(R.id.event_name);
            event_date = (HCTextView) itemView.findViewById(R.id.event_date);
            event_security_icon = (ImageView) itemView.findViewById(R.id.event_security_icon);
        }
    }
}
