/*
 * Lists events for upcoming and search results, showing for each an icon, title, date range and a
 * lock marker for password-protected events. The adapter keeps its own list, filled only through
 * updateData, which copies the given items and redraws every row. A tap passes the tapped Event to
 * SearchEventItemClickListener on the hosting activity. That activity is cast to
 * AppContainerActivity or AppMainEventsActivity depending on the isFromContainer flag, so the
 * context must be of the matching type. getWhen builds the date text from two SimpleDateFormat
 * patterns created once per adapter.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.selnovo.models.db.Event;
import com.selnovo.ui.HCTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Simple adapter for upcoming events list and search results.
 */
public class DiscoverEventsAdapter extends RecyclerView.Adapter<DiscoverEventsAdapter.EventViewHolder> {

    private Context context;
    /**
     * Picks which activity type the context is cast to when a row is tapped.
     */
    private boolean isFromContainer;
    private List<Event> data;

    /**
     * Formats with and without a two-digit year; month names follow the device's default locale.
     */
    private SimpleDateFormat smallTimeFormat;
    private SimpleDateFormat timeFormat;


    public DiscoverEventsAdapter(Context mContext, boolean isFromContainer) {
        this.data = new ArrayList<>();
        this.context = mContext;
        smallTimeFormat = new SimpleDateFormat("dd MMM");
        timeFormat = new SimpleDateFormat("dd MMM yy");
        this.isFromContainer = isFromContainer;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.upcoming_event_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, final int position) {
        setDataEvent(position, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time, so the check skips taps whose position
                // no longer exists after updateData has shrunk the list.
                if (data.size() > 0 && position < data.size()) {
                    if (isFromContainer)
                        ((AppContainerActivity) context).SearchEventItemClickListener(data.get(position));
                    else
                        ((AppMainEventsActivity) context).SearchEventItemClickListener(data.get(position));
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id belongs to a slot, not to a particular event.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Fills event data into the view holder.
     *
     * @param position  Position
     * @param viewHolder view holder
     */
    private void setDataEvent(int position, EventViewHolder viewHolder) {

        Event event = data.get(position);

        // With a small icon URL, the image loader draws it rounded; otherwise a rounded rectangle
        // is tinted with the event's colour scheme.
        if (event.getAppIconSmall() != null && !event.getAppIconSmall().isEmpty())
            HCApplication.getImageLoader().displayImage(event.getAppIconSmall(), viewHolder.event_icon, HCApplication.getDisplayEventImageOptionsRounded());
        else {
            Drawable mDrawable = context.getResources().getDrawable(R.drawable.round_corner_bg);
            if (event.getColourScheme() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // the scheme must be a form such as "#RRGGBB".
                mDrawable.setColorFilter(Color.parseColor(event.getColourScheme()), PorterDuff.Mode.SRC_ATOP);
                viewHolder.event_icon.setImageDrawable(mDrawable);
            } else {
                // Without a colour scheme, the placeholder is tinted black.
                mDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                viewHolder.event_icon.setImageDrawable(mDrawable);
            }
        }
        if (event.getTitle() != null && !event.getTitle().isEmpty()) {
            viewHolder.event_name.setText(event.getTitle());
        } else {
            viewHolder.event_name.setText("");
        }
        // The date line is filled only when the event has a start time and is cleared otherwise,
        // so a recycled row keeps no old date.
        if (event.getStartDateTimeUnix() != null)
            viewHolder.event_date.setText(getWhen(event.getStartTimeInMilliseconds(), event.getEndTimeInMilliseconds()));
        else
            viewHolder.event_date.setText("");
        // The lock shows only when the security type equals "password" ignoring case. INVISIBLE
        // rather than GONE keeps its space, so titles line up across rows.
        if (event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
            viewHolder.event_security_icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.event_security_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Format Event Date Time
     * @param originalStart start date timestamp
     * @param originalEnd end date timestamp
     * @return formatted date
     */
    private String getWhen(long originalStart, long originalEnd) {

        // Compares year, then month, then day of the two times in the default time zone, and drops
        // the parts the start shares with the end.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(originalStart);
        Calendar calEnd = new GregorianCalendar();
        calEnd.setTimeInMillis(originalEnd);
        if (cal.get(Calendar.YEAR) != calEnd.get(Calendar.YEAR)) {
            // Different years: both dates are written in full, each with its year.
            return timeFormat.format(cal.getTime()) + " - " + timeFormat.format(calEnd.getTime());
        } else if (cal.get(Calendar.MONTH) != calEnd.get(Calendar.MONTH)) {
            // Same year but different month: the start loses its year, giving "day month - day
            // month year".
            return smallTimeFormat.format(cal.getTime()) + " - " + timeFormat.format(calEnd.getTime());
        } else if (cal.get(Calendar.DAY_OF_MONTH) != calEnd.get(Calendar.DAY_OF_MONTH)) {
            // Same month but different day: the start is only its two-digit day. Day 5 to day 7
            // gives "05 - " followed by the full end date.
            return String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + " - " + timeFormat.format(calEnd.getTime());
        }
        // Start and end fall on the same calendar day, so a single full date is shown.
        return timeFormat.format(new Date(originalStart));
    }

    /**
     * Replaces the data list with the items in the collection.
     */
    public void updateData(List list) {
        // A null list is ignored and the current rows stay; an empty list clears them.
        if (list != null) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Event List ViewHolder
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public HCTextView event_name;
        public TextView event_date;
        public ImageView event_icon, event_security_icon;
        public LinearLayout main_view;

        public EventViewHolder(View itemView) {
            super(itemView);
            event_icon = (ImageView) itemView.findViewById(R.id.event_icon);
            event_name = (HCTextView) itemView.findViewById(R.id.event_name);
            main_view = (LinearLayout) itemView.findViewById(R.id.main_view);
            event_date = (HCTextView) itemView.findViewById(R.id.event_date);
            event_security_icon = (ImageView) itemView.findViewById(R.id.event_security_icon);
        }
    }
}
