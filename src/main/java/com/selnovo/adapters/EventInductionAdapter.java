/*
 * Shows induction modules as expandable groups, with their sections as child rows. Group count,
 * child count and row labels come only from the public header list and its section map. Each row's
 * progress styling comes from the user header list and map, read at the same group and child
 * positions, so the two sets are matched by index and not by module. A row whose user section is
 * completed gets the completed icon; any other row is styled by whether the section just before it
 * is completed, whether that section is in the same module or ends the previous one.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.InductionModule;
import com.selnovo.models.db.InductionSection;

import java.util.HashMap;
import java.util.List;

public class EventInductionAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<InductionModule> publicListDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<InductionModule, List<InductionSection>> publicListDataChild;
    /**
     * User-progress counterpart of the public lists, read only in getChildView; entry
     * groupPosition here must refer to the module shown at that group position.
     */
    private List<InductionModule> userListDataHeader; // header titles
    private HashMap<InductionModule, List<InductionSection>> userListDataChild;

    public EventInductionAdapter(Context context,
                                 List<InductionModule> publicListDataHeader,
                                 HashMap<InductionModule, List<InductionSection>> publicListDataChild,
                                 List<InductionModule> userListDataHeader,
                                 HashMap<InductionModule, List<InductionSection>> userListDataChild) {
        this._context = context;
        this.publicListDataHeader = publicListDataHeader;
        this.publicListDataChild = publicListDataChild;
        this.userListDataHeader = userListDataHeader;
        this.userListDataChild = userListDataChild;
    }

    @Override
    public InductionSection getChild(int groupPosition, int childPosititon) {
        // Finds the module at groupPosition in the public headers, then its public section list;
        // the user lists play no part, so labels follow the public data.
        return this.publicListDataChild.get(this.publicListDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = getChild(groupPosition, childPosition).toString();

        // Inflates only when no recycled row is passed in; every branch below sets the icon, text
        // color and clickable state again, so a reused row does not keep its old status.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater)
                    this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.event_induction_sub_item, null);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.sub_item);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.status);
        txtListChild.setText(childText);
        Typeface font = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.source_sans_pro_regular));
        txtListChild.setTypeface(font);
        // User progress is used only when the user header list reaches groupPosition and that
        // module's user sections reach childPosition. When this test fails the row is shown as
        // unlocked and not completed.
        if (this.userListDataChild.size() > 0 && this.userListDataHeader.size() > 0 && this.userListDataHeader.size() > groupPosition && this.userListDataChild.get(userListDataHeader.get(groupPosition)).size() > childPosition) {
            // Completed section: completed icon, black text, non-clickable row. This branch sets
            // no background color, so the shape keeps whatever color it last had.
            if (this.userListDataChild.get(this.userListDataHeader.get(groupPosition)).get(childPosition).isCompleted()) {
                imageView.setImageResource(R.drawable.status_completed);
                txtListChild.setTextColor(Color.BLACK);
                convertView.setClickable(false);
            } else {
                // Not completed: the look depends on the section before this one, which for a
                // first row is the last user section of the previous module. The first row of the
                // first group has no predecessor, so it is styled as reachable.
                if (childPosition == 0) {
                    if (groupPosition > 0) {
                        // The index into the previous user group is taken from that module's user
                        // section count. An empty previous group gives index -1 and throws.
                        if (this.userListDataChild.get(this.userListDataHeader.get(groupPosition - 1)).get(this.userListDataChild.get(this.userListDataHeader.get(groupPosition - 1)).size() - 1).isCompleted()) {
                            imageView.setImageDrawable(null);
                            // The background is cast to GradientDrawable, so the status view's
                            // background in the layout must be a shape drawable.
                            GradientDrawable bgShape = (GradientDrawable) imageView.getBackground();
                            bgShape.setColor(Color.parseColor("#eaebea"));
                            txtListChild.setTextColor(Color.BLACK);
                            convertView.setClickable(false);
                        } else {
                            imageView.setImageDrawable(null);
                            GradientDrawable bgShape = (GradientDrawable) imageView.getBackground();
                            bgShape.setColor(Color.parseColor("#eaebea"));
                            // Previous module unfinished: gray text and a clickable row; a
                            // clickable row view consumes its own touches, so the expandable
                            // list's child click handling does not receive them.
                            txtListChild.setTextColor(Color.GRAY);
                            convertView.setClickable(true);
                        }
                    } else {
                        imageView.setImageDrawable(null);
                        GradientDrawable bgShape = (GradientDrawable) imageView.getBackground();
                        bgShape.setColor(Color.parseColor("#eaebea"));
                        txtListChild.setTextColor(Color.BLACK);
                        convertView.setClickable(false);
                    }
                } else {
                    // Example: at child 2 this checks user section 1 of the same module; if it is
                    // completed the row is black and non-clickable, otherwise gray and clickable.
                    if (this.userListDataChild.get(this.userListDataHeader.get(groupPosition)).get(childPosition - 1).isCompleted()) {
                        imageView.setImageDrawable(null);
                        GradientDrawable bgShape = (GradientDrawable) imageView.getBackground();
                        bgShape.setColor(Color.parseColor("#eaebea"));
                        txtListChild.setTextColor(Color.BLACK);
                        convertView.setClickable(false);
                    } else {
                        imageView.setImageDrawable(null);
                        GradientDrawable bgShape = (GradientDrawable) imageView.getBackground();
                        bgShape.setColor(Color.parseColor("#eaebea"));
                        txtListChild.setTextColor(Color.GRAY);
                        convertView.setClickable(true);
                    }
                }
            }
        } else {
            // Fallback when user data is empty or shorter than these positions: no icon, black
            // text, non-clickable, the same as the first section of the first module.
            imageView.setImageDrawable(null);
            GradientDrawable bgShape = (GradientDrawable) imageView.getBackground();
            bgShape.setColor(Color.parseColor("#eaebea"));
            txtListChild.setTextColor(Color.BLACK);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count comes from the public section list, and the user lists may hold fewer
        // sections; getChildView handles those rows with its fallback.
        return this.publicListDataChild.get(this.publicListDataHeader.get(groupPosition)).size();
    }

    @Override
    public InductionModule getGroup(int groupPosition) {
        return this.publicListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.publicListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition).toString();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.event_induction_head_item, null);
        }
        TextView headTxt = (TextView) convertView.findViewById(R.id.head_item);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
        headTxt.setTypeface(null, Typeface.BOLD);
        headTxt.setText(headerTitle);
        // The arrow is set on every bind because group views are recycled; it points up while
        // expanded and down while collapsed.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.ic_arrow_up_black_24px);
        } else {
            arrow.setImageResource(R.drawable.ic_arrow_down_black_24px);
        }
        Typeface font = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.georgia_italic));
        headTxt.setTypeface(font);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions (see getChildId and getGroupId), so they are declared unstable
        // and the list cannot rely on them across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable; whether a row reacts to taps is decided by the clickable
        // state set in getChildView.
        return true;
    }
}
