/*
 * Shows exhibitors in a BaseAdapter list with a title, category and logo per row, reusing rows
 * through a ViewHolder kept in each view's tag. updateData copies the received items into the
 * adapter's list, sorts them with ExhibitorComparator and redraws. The two-argument constructor
 * instead adopts the caller's list, so a later updateData clears and refills that same list.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.ExhibitorComparator;
import com.selnovo.models.db.Exhibitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple adapter for exhibitors list.
 */
public class EventExhibitorAdapter extends BaseAdapter {

    private List<Exhibitor> data;

    private LayoutInflater inflater;
    private Context context;
    private static final String TAG = "EventExhibitorAdapter";

    public EventExhibitorAdapter(Context context) {
        data = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The given list is used as is, unsorted, and must be non-null for getCount; it is sorted only
     * when updateData runs.
     */
    public EventExhibitorAdapter(Context context, List<Exhibitor> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; later calls reuse the tagged holder instead of finding the
            // views again.
            convertView = inflater.inflate(R.layout.event_exhibitor_item, null);
            holder = new ViewHolder();
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder, data.get(position));
        return convertView;
    }

    /**
     * Fills all data in.
     *
     * @param holder Exhibitor view holder.
     * @param exhibitor   Exhibitor data.
     */
    private void setData(ViewHolder holder, final Exhibitor exhibitor) {

        // Title and category are written when present and cleared when absent.
        if (exhibitor != null) {
            if (exhibitor.getTitle() != null) {
                holder.title.setText(exhibitor.getTitle());
            } else {
                holder.title.setText("");
            }
        }


        if (exhibitor != null) {
            if (exhibitor.getCategory() != null) {
                holder.subTitle.setText(exhibitor.getCategory());
            } else {
                holder.subTitle.setText("");
            }
        }
        // A logo URL is loaded through the image loader; without one, the white rectangle replaces
        // any logo a recycled row still shows.
        if (exhibitor != null && exhibitor.getIconSmall() != null && !exhibitor.getIconSmall().isEmpty()) {
            HCApplication.getImageLoader().displayImage(exhibitor.getIconSmall(), holder.logo, HCApplication.getDisplayImageOption());
        } else {
            holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.white_rect_bg));
        }
    }

    private void initViews(View convertView, ViewHolder holder) {
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
        holder.logo = (ImageView) convertView.findViewById(R.id.logo);
    }

    /**
     * Updates the exhibitors collection.
     *
     * @param received Exhibitors.
     */
    public void updateData(List<Exhibitor> received) {
        // A null list is ignored; an empty one clears the rows.
        if (received != null) {
            Log.e(TAG, "updateData: " + received.size());
            data.clear();
            data.addAll(received);
            // Sorts the adapter's own list in place, so the order seen by getItem matches
            // ExhibitorComparator.
            Collections.sort(data, new ExhibitorComparator());
            notifyDataSetChanged();
        }
    }

    /**
     * Exhibitor view holder.
     */
    private static class ViewHolder {
        private TextView title, subTitle;
        private ImageView logo;
    }
}
