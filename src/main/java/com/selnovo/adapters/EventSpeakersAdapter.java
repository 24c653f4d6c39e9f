/*
 * Shows speakers grouped under string headings in an expandable list. updateData copies the given
 * map, sorts the group names with AlphabeticComparator and the speakers in each group by cleaned
 * title, then refreshes the list. getGroupView forces each group open whenever it is drawn, and it
 * colours the header from colorScheme. Each child row shows the speaker's title and subtitle, with
 * an initials placeholder that stays until UserImageLoadingListener reports that the image has
 * loaded.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.selnovo.models.db.Speaker;
import com.selnovo.utils.CommonUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for expandable list view to display event speakers
 *
 * @see android.widget.BaseExpandableListAdapter
 * @see com.selnovo.models.db.Speaker
 */
public class EventSpeakersAdapter extends BaseExpandableListAdapter {

    /**
     * Inflater
     */
    private LayoutInflater inflater;
    /**
     * Speakers list
     */
    private Map<String, List<Speaker>> data;
    /**
     * Groups list
     */
    private List<String> groups;

    /**
     * Current colour scheme
     */
    private String colorScheme = "#000000";

    /**
     * data and groups start empty, so every count is zero until updateData is first called with a
     * non-null map.
     */
    public EventSpeakersAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.data = new HashMap<>();
        groups = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This relies on every name in groups being a key of data, which updateData keeps true by
        // filling both from the same map.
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

    /**
     * Ids are plain positions, and these shift when updateData re-sorts the groups, so they are
     * reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Only the colour string is stored here and no refresh is triggered, so visible headers keep
     * their old colour until they are bound again.
     */
    public void setColorScheme(String color) {
        this.colorScheme = color;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.abc_group_view,null);
            holder = new GroupViewHolder();
            initGroupViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        // The colour is parsed and applied on every bind, so a new scheme reaches each header the
        // next time it is drawn.
        setGroupData(holder,groups.get(groupPosition));
        return convertView;
    }

    private void initGroupViews(View convertView, GroupViewHolder holder) {
        holder.title = (TextView) convertView.findViewById(R.id.title);
        // Turning off all caps shows group names exactly as they appear in the map keys, whatever
        // the layout style sets.
        holder.title.setAllCaps(false);
    }

    /**
     * Populate group view with specified data
     *
     * @param holder holder to populate
     * @param group group name
     */
    private void setGroupData(GroupViewHolder holder , String group) {
        holder.title.setText(group);
        holder.title.setTextColor(CommonUtils.parseColor(colorScheme));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.speaker_item_view,null);
            holder = new ChildViewHolder();
            initChildViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            // If the recycled view carries some other tag, holder stays null and the row is
            // returned without speaker data.
            try {
                holder = (ChildViewHolder) convertView.getTag();
            }catch (ClassCastException e){
                e.printStackTrace();
            }
        }
        // Looked up through the group name, so groupPosition and childPosition must be in range of
        // the current groups and lists.
        Speaker user = data.get(groups.get(groupPosition)).get(childPosition);
        if (holder != null)
            setChildData(holder,user);
        return convertView;
    }

    private void initChildViews(View convertView, ChildViewHolder holder) {
        holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
        holder.fullName = (TextView) convertView.findViewById(R.id.full_name);
        holder.logo = (ImageView) convertView.findViewById(R.id.logo_img);
        holder.placeHolderName = (TextView) convertView.findViewById(R.id.user_name_placeholder);
        holder.logoPlaceHolder = convertView.findViewById(R.id.user_logo_placeholder);
    }

    /**
     * Populate child view with specified data
     *
     * @param holder holder to populate
     * @param speaker one speakers model
     */
    private void setChildData(ChildViewHolder holder, Speaker speaker) {
        holder.fullName.setText(speaker.getTitle());
        holder.companyName.setText(speaker.getSubTitle());
        setImg(holder, speaker);
    }

    /**
     * Set one speaker image using loader
     *
     * @param holder holder to populate
     * @param user one speakers model
     */
    private void setImg(ChildViewHolder holder, Speaker user) {
        String path = user.getIconSmall();
        // The placeholder is shown first on every bind, so a recycled row does not keep the
        // previous speaker's photo while the new one loads. The image becomes visible only in
        // onLoadingComplete.
        showPlaceHolder(holder, user);
        if (path != null && !path.isEmpty()) {
            HCApplication.getImageLoader().displayImage(path, holder.logo, HCApplication.getDisplayImageOptionsCircle(), new UserImageLoadingListener(holder, user));
        } else {
            // With no image path, any pending load on this recycled ImageView is cancelled, so a
            // load started for an earlier speaker does not finish into this row.
            HCApplication.getImageLoader().cancelDisplayTask(holder.logo);
        }
    }

    /**
     * Set placeholder if there is no speaker image or it is not loaded
     *
     * @param holder holder to populate
     * @param user one speakers model
     */
    private void showPlaceHolder(ChildViewHolder holder, Speaker user) {
        holder.logo.setVisibility(View.GONE);
        // The placeholder text is derived from the speaker title by
        // CommonUtils.getShortcutsUserName.
        holder.placeHolderName.setText(CommonUtils.getShortcutsUserName(user.getTitle()));
        holder.logoPlaceHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Hide placeholder if there is a speaker image or it is loaded
     *
     * @param holder holder to populate
     */
    private void showUserImage(ChildViewHolder holder) {
        holder.logoPlaceHolder.setVisibility(View.GONE);
        holder.logo.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Update all adapter data with a new one
     *
     * @param hashMap new speakers items
     */
    public void updateData(Map<String, List<Speaker>> hashMap) {
        // A null map is ignored and the current data stays on screen.
        if (hashMap != null) {
            data.clear();
            data.putAll(hashMap);
            groups.clear();
            // Key set order in a HashMap is unspecified, so the group list is copied here and
            // sorted on the next line.
            groups.addAll(new ArrayList<>(hashMap.keySet()));
            Collections.sort(groups, new AlphabeticComparator());
            for (String key : groups) {
                // putAll copies list references, so this sorts the caller's own lists in place as
                // well.
                Collections.sort(data.get(key), new Comparator<Speaker>() {
                    @Override
                    public int compare(Speaker lhs, Speaker rhs) {
                        // Titles are trimmed and stripped of Unicode "other" category characters
                        // (\p{C}, such as control and format characters) before a case-insensitive
                        // compare. For example, " Bob" and "bob" compare as equal. Titles must not
                        // be null.
                        return lhs.getTitle().trim().replaceAll("\\p{C}", "").compareToIgnoreCase(rhs.getTitle().trim().replaceAll("\\p{C}", ""));
                    }
                });
            }
			// The list is notified only after both groups and data have been rebuilt, so it never
			// reads a half-updated state.
			notifyDataSetChanged();
		}
    }

    /**
     * Static classes. Used to populate list views items more quickly.
     */
	private static class GroupViewHolder {
        private TextView title;
    }

	/**
	 * Holds the views of one speaker row, looked up once in initChildViews and reused each time
	 * the row is recycled.
	 */
	private static class ChildViewHolder {
        private TextView companyName;
        private TextView fullName;
        private View logoPlaceHolder;
        private TextView placeHolderName;
        private ImageView logo;
    }

    /**
     * User image loading listener
     */
    private class UserImageLoadingListener implements ImageLoadingListener {

        /**
         * Holder to populate
         */
        private ChildViewHolder holder;
        /**
         * One speaker model
         */
        private Speaker item;

        /**
         * Captures the holder and the speaker as they were at bind time, for use when the
         * asynchronous load reports back.
         */
        public UserImageLoadingListener(ChildViewHolder holder, Speaker item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            // The placeholder was already shown at bind time; the row may now belong to another speaker.
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // Swaps the placeholder for the now-loaded image in the captured holder.
            showUserImage(holder);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason reason) {
            // On failure the placeholder is shown again, with initials taken from the speaker
            // captured at bind time.
            showPlaceHolder(holder, item);
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

    }
}
