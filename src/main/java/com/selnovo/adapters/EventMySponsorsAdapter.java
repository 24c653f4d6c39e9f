/*
 * Shows sponsors in an expandable list, with one group per sponsor category and one child row per
 * sponsor. groups holds the categories in display order, and data maps each category to its
 * sponsors. updateData replaces both together, sorting categories with
 * SponsorCategoriesComparator, and every group and child lookup goes through groups and then data.
 * Group headers take their text colour from the current event's colour scheme, and each group is
 * expanded whenever its header is drawn. Child rows show the sponsor title, the category name as
 * subtitle, and the small icon or a white placeholder.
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
 * Adapter is used to show sponsors grouped by category.
 *
 */
public class EventMySponsorsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater                               inflater;        // Layout inflater to create view.
    /**
     * Keyed by the same categories as groups. getChildrenCount, getChild and getChildView expect
     * every category in groups to be a key here.
     */
    private Map<SponsorCategory, List<Sponsor>>          data;            // Data for list.
    /**
     * Category order for display. It starts empty because it is built from the still-empty map in
     * the constructor.
     */
    private List<SponsorCategory>                        groups;
    private Context context;

    public EventMySponsorsAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        data = new HashMap<SponsorCategory, List<Sponsor>>();
        groups = new ArrayList<>(data.keySet());
        this.context=context;

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The position is mapped to a category through groups, then to that category's sponsor
        // list.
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
        // Ids are plain positions, which is why hasStableIds reports false: the same id can point
        // at another item after updateData reorders the groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View returnView;
        GroupViewHolder holder;
        if (convertView == null) {
            returnView = inflater.inflate(R.layout.sponsor_abc_group_view, null);
            holder = new GroupViewHolder();
            initGroupViews(returnView, holder);
            returnView.setTag(holder);
        } else {
            returnView = convertView;
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The parent is cast to ExpandableListView, so this adapter needs one as its list.
        // Expanding on every draw keeps all groups open, and a group the user collapses opens
        // again the next time its header is bound.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(groupPosition);
        setGroupData(holder, groups.get(groupPosition).getName());

        return returnView;
    }

    private void initGroupViews(View view, GroupViewHolder holder) {
        holder.title = (TextView) view.findViewById(R.id.title);
        // The colour is read only when a header view is first created. A reused header keeps the
        // colour it was created with.
        holder.title.setAllCaps(false);
        Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
        if(currentEvent != null && currentEvent.getColourScheme() != null) {
            holder.title.setTextColor(CommonUtils.parseColor(currentEvent.getColourScheme()));
        }
    }

    private void setGroupData(GroupViewHolder holder, String title) {
        holder.title.setText(title);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View returnView;
        ChildViewHolder holder;
        if (convertView == null) {
            returnView = inflater.inflate(R.layout.sponsor_item_view, null);
            holder = new ChildViewHolder();
            initChildViews(returnView, holder);
            returnView.setTag(holder);
        } else {
            returnView = convertView;
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The category name is passed in as the child's subtitle, so each sponsor row repeats its
        // group's name.
        setChildData(holder, data.get(groups.get(groupPosition)).get(childPosition), groups.get(groupPosition).getName());

        return returnView;
    }

    private void initChildViews(View view, ChildViewHolder holder) {
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.subTitle = (TextView) view.findViewById(R.id.subtitle);
        holder.logo = (ImageView) view.findViewById(R.id.logo);
    }

    private void setChildData(ChildViewHolder holder, Sponsor sponsor, String groupName) {
        holder.title.setText(sponsor.getTitle());
        holder.subTitle.setText(groupName);
        // A missing or empty icon URL sets the white rectangle drawable, which also replaces any
        // image left in a reused row.
        if (sponsor.getIconSmall() != null
                && !sponsor.getIconSmall().isEmpty()) {
            HCApplication.getImageLoader()
                    .displayImage(sponsor.getIconSmall(), holder.logo, HCApplication.getDisplayImageOption());
        } else {
            holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.white_rect_bg));
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Method is used to update data of Adapter.
     *
     * @param listData new list to display.
     */
    public void updateData(final Map<SponsorCategory, List<Sponsor>> listData) {

        if (listData != null) {
            groups.clear();
            // Categories are copied out of the key set into groups, so sorting changes only the
            // adapter's own order.
            ArrayList list = new ArrayList<SponsorCategory>(listData.keySet());
            groups.addAll(list);
            Collections.sort(this.groups, new SponsorCategoriesComparator());
            // data is cleared and refilled after groups is rebuilt, and the list is notified only
            // after both hold the new categories.
            this.data.clear();
            this.data.putAll(listData);

            notifyDataSetChanged();
        }
    }


    /**
     * View holder for categories.
     */
    private static final class GroupViewHolder {
        private TextView title;            // Title or name.
    }

    private static final class ChildViewHolder {
        private TextView title;            // Title or name.
        private TextView subTitle;         // Sub title.
        private ImageView logo;            // Logo of organization.
    }
}
