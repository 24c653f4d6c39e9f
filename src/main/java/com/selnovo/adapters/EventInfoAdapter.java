/*
 * Lists info booths as single-line title rows. A view holder kept in each row's tag lets recycled
 * rows skip the view lookup. The adapter holds its own list, which updateData replaces as a whole.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.InfoBooth;

import java.util.ArrayList;
import java.util.List;

public class EventInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<InfoBooth> data;

    public EventInfoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Starts empty, so the list shows no rows until updateData is called.
        this.data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.event_info_booth_item, null);
            viewHolder = new ViewHolder();
            this.initViews(convertView, viewHolder);
            // The holder is attached here and read back from the tag when the list passes the same
            // row in again as convertView.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        InfoBooth currentItem = this.data.get(position);
        this.setData(viewHolder, currentItem);
        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
    }

    private void setData(ViewHolder viewHolder, InfoBooth item) {
        // A null booth returns early and leaves the row's previous title in place.
        if (item == null) {
            return;
        }

        // A null or empty title clears the text, so a recycled row does not show the previous
        // booth's title.
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            viewHolder.title.setText(item.getTitle());
        } else {
            viewHolder.title.setText("");
        }
    }

    public void updateData(List<InfoBooth> dataToUpdate) {
        // A null list is ignored and the current rows stay. Otherwise a new list is filled from
        // the given one, so later changes to the caller's list only appear after the next update.
        if (dataToUpdate != null) {
            this.data = new ArrayList<>();
            this.data.addAll(dataToUpdate);
            this.notifyDataSetChanged();
        }
    }

    private static final class ViewHolder {
        private TextView title;
    }
}
