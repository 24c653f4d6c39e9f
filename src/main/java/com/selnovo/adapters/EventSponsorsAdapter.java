/*
 * Lists sponsors in an expandable list, grouped by SponsorCategory. Groups are ordered by
 * SponsorCategoriesComparator, while sponsors within a group keep the order they were given in.
 * Each group is expanded whenever its header is bound, and each header is coloured from the
 * current event in AppSingleton when it is first inflated. Child rows show the sponsor title, the
 * category name as subtitle, and a logo from the image loader or a white rectangle drawable.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.SponsorCategoriesComparator;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for expandable list view to display event sponsors
 *
 * @see android.widget.BaseExpandableListAdapter
 * @see com.selnovo.comparators.SponsorCategoriesComparator
 * @see com.selnovo.models.db.SponsorCategory
 * @see com.selnovo.models.db.Sponsor
 */
public class EventSponsorsAdapter extends BaseExpandableListAdapter {

    /**
     * Inflater
     */
    private LayoutInflater inflater;
    /**
     * Context
     */
    private Context context;
    /**
     * Sponsors list
     */
    private Map<SponsorCategory, List<Sponsor>> data;
    /**
     * Groups list
     */
	private List<SponsorCategory> groups;

	public EventSponsorsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.data = new HashMap<>();
		// groups is copied from the still-empty map, so the adapter starts with no groups until
		// updateData runs.
		groups = new ArrayList<>(data.keySet());
        this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The lookup uses the category object stored in groups, which updateData takes from the
		// keys of the same map it copies into data.
		return data.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when updateData re-sorts the categories, so they are
		// reported as unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.sponsor_abc_group_view,null);
            holder = new GroupViewHolder();
            initGroupViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        // Every group is expanded on each bind (line above), and the header shows the category
        // name.
        setGroupData(holder,groups.get(groupPosition).getName());
        return convertView;
	}

    private void initGroupViews(View convertView,  GroupViewHolder holder) {
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.title.setAllCaps(false);
        // The colour is applied only when a header view is inflated, not on rebind. If there is no
        // current event or it has no colour scheme, the header keeps the layout's colour.
        Event currEvent = AppSingleton.getInstance().getCurrentEvent();
        if (currEvent != null && currEvent.getColourScheme() != null)
            holder.title.setTextColor(CommonUtils.parseColor(currEvent.getColourScheme()));
    }

    private void setGroupData(GroupViewHolder holder , String group) {
        holder.title.setText(group);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.sponsor_item_view,null);
            holder = new ChildViewHolder();
            initChildViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The subtitle is the name of the row's category, not a field of the sponsor.
        setChildData(holder,data.get(groups.get(groupPosition)).get(childPosition), groups.get(groupPosition).getName());
        return convertView;
    }

    private void initChildViews(View convertView,  ChildViewHolder holder) {
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.subtitle);
        holder.logo = (ImageView) convertView.findViewById(R.id.logo);
    }

    private void setChildData(ChildViewHolder holder, Sponsor sponsor, String categoryName) {
        holder.title.setText(sponsor.getTitle());
        holder.subTitle.setText(categoryName);
        // A null or empty icon URL falls back to the white_rect_bg drawable; otherwise the logo is
        // loaded with HCApplication.getDisplayImageOption.
        if (sponsor.getIconSmall() != null && !sponsor.getIconSmall().isEmpty()){
            HCApplication.getImageLoader().displayImage(sponsor.getIconSmall(), holder.logo, HCApplication.getDisplayImageOption());
        }
        else
            holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.white_rect_bg));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Update all adapter data with a new one
     *
     * @param hashMap new sponsors items
     */
    public void updateData(Map<SponsorCategory, List<Sponsor>> hashMap) {
        // A null map is ignored and the current groups stay on screen.
        if (hashMap != null){
            groups.clear();
            groups.addAll(new ArrayList<>(hashMap.keySet()));
            // Only the categories are sorted; each sponsor list is shown in the caller's order.
            Collections.sort(groups,new SponsorCategoriesComparator());
            data.clear();
            data.putAll(hashMap);
			// Both groups and data are replaced before the list is notified.
			notifyDataSetChanged();
		}
	}

    /**
     * Static classes. Used to populate list views items more quickly.
     */
	private final static class GroupViewHolder {
        private TextView title;
    }

	/**
	 * Holds the three views of a sponsor row, looked up once and reused when the row is recycled.
	 */
	private final static class ChildViewHolder {
        private TextView title;
        private TextView subTitle;
        private ImageView logo;
    }
}
