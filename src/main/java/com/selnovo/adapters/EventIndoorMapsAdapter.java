/*
 * Feeds a ListView of indoor maps, one row per map, with its title and an optional subtitle.
 * updateData copies a new list in and notifies the view. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.IndoorMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of indoor maps: one row per map with its title and subtitle.
 */
public class EventIndoorMapsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Owned list that starts empty, so getCount is 0 until updateData fills it.
     */
    private List<IndoorMap> data;

    public EventIndoorMapsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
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
        // The id is just the position, so ids change whenever updateData reorders the maps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on the row's root in the XML
            // are not applied.
            convertView = inflater.inflate(R.layout.event_indoor_maps_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, which saves the findViewById calls.
            holder = (ViewHolder) convertView.getTag();
        }
        // setData sets the subtitle's visibility in both branches, because a recycled row may
        // still hide the subtitle from an earlier map.
        setData(holder, data.get(position));
        return convertView;
    }

    /**
     * An empty or missing subtitle hides the subtitle view.
     */
    private void setData(ViewHolder holder, IndoorMap map) {
        holder.title.setText(map.getTitle());
        if (map.getSubTitle() != null && !map.getSubTitle().isEmpty()) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(map.getSubTitle());
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the rows with a copy of the given list. A null list is ignored.
     */
    public void updateData(List<IndoorMap> maps) {
        if (maps != null) {
            data.clear();
            data.addAll(maps);
            notifyDataSetChanged();
        }
    }

    private static final class ViewHolder {
        private TextView title;
        private TextView subTitle;
    }
}
