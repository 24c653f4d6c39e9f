/*
 * Shows event attendees in an ExpandableListView, grouped under string keys with each group's
 * attendees as children. updateData copies the given map, drops attendees flagged as deleted and
 * any group left empty, then sorts the remaining keys with AlphabeticComparator into groups and
 * invalidates the list. groups holds the display order and data holds the members, so the two are
 * changed together. Group headers take their colour from colorScheme, and each group is expanded
 * when its header is drawn. Each child row shows title and subtitle plus either a circular avatar
 * from a URL containing "http" or a name placeholder.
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
import com.selnovo.comparators.AlphabeticComparator;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.User;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attendees expandable list adapter.
 */
public class EventAttendeesAdapter extends BaseExpandableListAdapter {

    /**
     * Attendees by group key. Every key in groups must be present here, because the child methods
     * look lists up by those keys without a null check.
     */
    private Map<String, List<Attendee>> data;
    /**
     * Sorted group keys; their index is the group position used by every getter.
     */
    private List<String> groups;


    private LayoutInflater inflater;
    /**
     * Header text colour, applied only when a header view is first inflated.
     */
    private String colorScheme = "#000000";
    /**
     * Filled by updateUsers, which replaces its contents and redraws the list.
     */
    private Map<String, User> users;

    public EventAttendeesAdapter(Context context) {
        data = new HashMap<>();
        // Starts empty because data is still empty; the groups appear after the first updateData.
        groups = new ArrayList<>(data.keySet());
        inflater = LayoutInflater.from(context);
        users = new HashMap<>();
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        // Headers already inflated keep their old colour, since initGroupViews reads colorScheme
        // only for new views.
        this.colorScheme = colorScheme;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        // Group and child ids are plain positions, which matches hasStableIds returning false.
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
        // Each time a header is drawn, its group is expanded through the parent, so the parent
        // must be an ExpandableListView and groups open again when redrawn.
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout params of the XML root are not applied;
            // recycled views reuse the holder stored in their tag.
            convertView = inflater.inflate(R.layout.abc_group_view, null);
            holder = new GroupViewHolder();
            initGroupViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        setGroupData(holder, groups.get(groupPosition));
        return convertView;
    }

    /**
     * Initialize Group Views
     *
     * @param convertView view
     * @param holder Group view holder.
     */
    private void initGroupViews(View convertView, GroupViewHolder holder) {
        holder.groupTitle = (TextView) convertView.findViewById(R.id.title);
        // The colour is set once per inflated header, so recycled headers keep whatever colour
        // they were created with.
        holder.groupTitle.setTextColor(CommonUtils.parseColor(colorScheme));
    }

    /**
     * Fills group data in.
     *
     * @param holder Group view holder.
     * @param group  Title.
     */
    private void setGroupData(GroupViewHolder holder, String group) {
        holder.groupTitle.setText(group);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attendee_item_view, null);
            holder = new ChildViewHolder();
            initChildViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Looks the attendee up by the group's key and the child index, both taken from the
        // current groups and data.
        setChildData(holder, data.get(groups.get(groupPosition)).get(childPosition));
        return convertView;
    }

    /**
     * Initialize Child Views
     *
     * @param convertView view
     * @param holder Child view holder.
     */
    private void initChildViews(View convertView, ChildViewHolder holder) {
        holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
        holder.fullName = (TextView) convertView.findViewById(R.id.full_name);
        holder.logo = (ImageView) convertView.findViewById(R.id.logo_img);
        holder.placeHolderName = (TextView) convertView.findViewById(R.id.user_name_placeholder);
        holder.logoPlaceHolder = convertView.findViewById(R.id.user_logo_placeholder);
    }

    /**
     * Fills child data in.
     *
     * @param holder          Child view holder.
     * @param user Attendee.
     */
    private void setChildData(ChildViewHolder holder, Attendee user) {
        holder.fullName.setText(user.getTitle());
        setImg(holder, user);
    }

    /**
     * Shows the company name and the avatar or a name placeholder.
     *
     * @param holder User view holder.
     * @param user  Attendee.
     */
    private void setImg(ChildViewHolder holder, Attendee user) {
        // A null attendee leaves the row's previous subtitle and image unchanged.
        if (user != null) {
            holder.companyName.setText(user.getSubTitle());
            String url = user.getIconSmall();
            // Only a non-blank URL containing "http" is loaded; any other value, including a blank
            // one, falls back to the name placeholder.
            if (url != null && !url.trim().isEmpty() && url.trim().contains("http")) {
                // Both views get their visibility set on every bind, because a recycled row may
                // still be in the other state.
                holder.logoPlaceHolder.setVisibility(View.GONE);
                holder.logo.setVisibility(View.VISIBLE);
                HCApplication.getImageLoader().displayImage(url, holder.logo, HCApplication.getDisplayImageOptionsCircle());
            } else {
                holder.logo.setVisibility(View.GONE);
                holder.placeHolderName.setText(CommonUtils.getShortcutsUserName(user.getTitle()));
                holder.logoPlaceHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes deleted users from set.
     */
    private void filterData() {
        // Builds a new map and then swaps it in, since removing entries from data while looping
        // over its key set would break the loop. A group of 3 with 1 deleted keeps 2; a group
        // whose attendees are all deleted is dropped.
        Map<String, List<Attendee>> temp = new HashMap<>();
        List<Attendee> users;
        for (String letter : data.keySet()) {
            users = data.get(letter);
            List<Attendee> list = new ArrayList<>();
            for (Attendee user : users) {
                if (!user.isDeleted()) {
                    list.add(user);
                }
            }
            if (list.size() != 0) {
                temp.put(letter, list);
            }
        }
        data.clear();
        data.putAll(temp);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Updates attendee map.
     *
     * @param users Attendees grouped by key.
     */
    public void updateData(Map<String, List<Attendee>> users) {
        if (users != null) {
            // The caller's map is copied. filterData then replaces each list with a new one, so
            // the caller's lists are not changed.
            data.clear();
            data.putAll(users);
            groups.clear();
            filterData();
            // Keys are taken after filtering, so emptied groups never get a header.
            List<String> list = new ArrayList<>(data.keySet());
            Collections.sort(list, new AlphabeticComparator());
            groups.addAll(list);

            // Invalidating makes the list rebuild every group and child from the new order.
            notifyDataSetInvalidated();
        }
    }

    /**
     * Updates users map.
     *
     * @param users User map.
     */
    public void updateUsers(Map<String, User> users) {
        if (users != null) {
            this.users.clear();
            this.users.putAll(users);
            notifyDataSetChanged();
        }
    }

    /**
     * Child view holder.
     */
    private static final class ChildViewHolder {
        private ImageView logo;
        private TextView fullName, placeHolderName, companyName;
        private View logoPlaceHolder;
    }

    /**
     * Group view holder.
     */
    private static final class GroupViewHolder {
        private TextView groupTitle;
    }

}
