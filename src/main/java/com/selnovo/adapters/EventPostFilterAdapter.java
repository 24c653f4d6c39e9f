/*
 * Shows filter thumbnails and frames the selected one. Each thumbnail is loaded from its URL with
 * Picasso, or shows the none drawable when the URL is null. The item at selectedPosition gets
 * selected_filter_bg, tinted once in the constructor with the current event's colour. All other
 * items use the border drawable. setSelectedPosition only stores the index, so the highlight moves
 * when rows are next built by getView.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnovo.R;
import com.selnovo.models.db.Filter;
import com.selnovo.singletons.AppSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventPostFilterAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Filter> filters;
	/**
	 * Holds the holder of the row most recently built or reused by getView. Each call reassigns
	 * it.
	 */
	private ViewHolder viewHolder; 
	/**
	 * Starts at 0, so the first filter is framed as selected until setSelectedPosition changes it.
	 */
	private int selectedPosition = 0;
    private Boolean fromGraphic;
    private Drawable drawable;
    private String eventColor;

	public EventPostFilterAdapter(Context context, ArrayList<Filter> filter,Boolean fromGraphic) {
		super();
		this.context = context;
		this.filters = filter;
        this.fromGraphic = fromGraphic;
        // The current event is read without a null check, so one must be set before this adapter
        // is built.
        eventColor = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
        // One drawable is shared by every selected frame. SRC_ATOP keeps the drawable's shape and
        // replaces its colours with the event colour.
        drawable=context.getResources().getDrawable(R.drawable.selected_filter_bg);
        if (eventColor != null && !eventColor.isEmpty()) {
            drawable.setColorFilter(Color.parseColor(eventColor), PorterDuff.Mode.SRC_ATOP);
        }
    }
	
	@Override
	public int getCount() {
		return this.filters.size();
	}

	@Override
	public Object getItem(int position) {
		return this.filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.filterlist_item, null);
			viewHolder.filterimg = (ImageView) convertView.findViewById(R.id.ivFilterImg);
			viewHolder.filterFrame = (FrameLayout) convertView.findViewById(R.id.flImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		if(filters.get(position).getUrl() == null){
			viewHolder.filterimg.setImageResource(R.drawable.none);
		}else{
			Picasso.with(context).load(filters.get(position).getUrl()).into(viewHolder.filterimg);
		}

        // fromGraphic gives the thumbnail a white background, otherwise grey.
        if (fromGraphic) {
            viewHolder.filterimg.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.filterimg.setBackgroundColor(Color.GRAY);
        }

		if(selectedPosition==position){
            viewHolder.filterFrame.setBackground(drawable);
		}else{
			viewHolder.filterFrame.setBackgroundResource(R.drawable.border);
		}
			
		return convertView;
	}

	
	class ViewHolder {
		public ImageView filterimg;
		FrameLayout filterFrame; 
	}
	
	
	public int getSelectedPosition(){
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
