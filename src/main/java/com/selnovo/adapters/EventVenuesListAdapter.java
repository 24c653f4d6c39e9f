package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.EventsMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list view to display event venues
 *
 * @see android.widget.BaseAdapter
 * @see com.selnovo.models.db.EventsMap
 */
public class EventVenuesListAdapter extends BaseAdapter {

    /**
     * Inflater
     */
    private LayoutInflater inflater;
    /**
     * Venues list
     */
    private List<EventsMap> data;

    public EventVenuesListAdapter(Context context) {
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
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.event_indoor_maps_item,null);
            holder = new ViewHolder();
            initViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder,data.get(position));
        return convertView;
    }

    private void initViews(View convertView, ViewHolder holder) {
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
    }

    /**
     * Populate view with a specified venue data
     *
     * @param holder holder to populate
     * @param map one event venue model
     */
    private void setData(ViewHolder holder, EventsMap map) {
        holder.title.setText(map.getVenue());
        // recycled views may have hidden the subtitle for a previous venue
        holder.subTitle.setVisibility(View.VISIBLE);
        // The subtitle shows the first non-empty value among administrative area level 3, street,
        // locality and room, in that order. If all are null or empty, the subtitle is hidden.
        if (map.getVenueAdministrativeAreaLevel3() != null && !map.getVenueAdministrativeAreaLevel3().isEmpty()) {
            holder.subTitle.setText(map.getVenueAdministrativeAreaLevel3());
        } else if (map.getVenueStreet() != null && !map.getVenueStreet().isEmpty()) {
            holder.subTitle.setText(map.getVenueStreet());
        } else if (map.getVenueLocality() != null && !map.getVenueLocality().isEmpty()) {
            holder.subTitle.setText(map.getVenueLocality());
        } else if (map.getRoom() != null && !map.getRoom().isEmpty()) {
            holder.subTitle.setText(map.getRoom());
        } else
            holder.subTitle.setVisibility(View.GONE);
    }

    /**
     * Update all adapter data with a new one
     *
     * @param venues new venues items
     */
    public void updateData(List<EventsMap> venues) {
        if (venues != null){
            data.clear();
            // Venues are copied into the adapter's own list, so later changes to the caller's list
            // don't reach the view.
            data.addAll(venues);
            notifyDataSetChanged();
        }
    }

    /**
	 * Static classes. Used to populate list views items more quickly.
	 *
	 */
    private static final class ViewHolder {
        private TextView title;
        private TextView subTitle;
    }
}
