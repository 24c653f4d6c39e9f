/*
 * Supplies attendee suggestions for an autocomplete text field used to mention people. The full
 * list is kept in attendees, while the rows shown come from suggestions: getCount and getItem read
 * suggestions, and the filter's publishResults replaces it with the attendees whose title contains
 * the typed text. Each row shows the attendee's title and subtitle, plus either a round picture
 * loaded by the application's image loader or a placeholder with text built from the title.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.models.db.Attendee;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MentionAdapter extends ArrayAdapter<Attendee> {
    private Context context;
    public List<Attendee> attendees;
    public List<Attendee> suggestions;
    private LayoutInflater inflater;

    public MentionAdapter(Context context, List<Attendee> allAttendees) {
        super(context, android.R.layout.simple_list_item_1, allAttendees);
        this.context = context;
        this.attendees = allAttendees;
        // This is a separate copy, so replacing suggestions after filtering never changes
        // attendees.
        suggestions = new ArrayList<>(allAttendees);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        AttendeeViewHolder holder;

        // A new row is inflated and its holder stored as the view tag; a recycled row reuses the
        // holder from its tag, so findViewById runs only once per view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.attendee_item_view, null);
            holder = new AttendeeViewHolder();
            initChildViews(view, holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AttendeeViewHolder) view.getTag();
        }

        setChildData(holder, this.getItem(position));

        return view;
    }

    private void initChildViews(View view, AttendeeViewHolder holder) {
        holder.companyName = (TextView)view.findViewById(R.id.company_name);
        holder.fullName = (TextView)view.findViewById(R.id.full_name);
        holder.logo = (ImageView)view.findViewById(R.id.logo_img);
        holder.placeHolderName = (TextView) view.findViewById(R.id.user_name_placeholder);
        holder.logoPlaceHolder = view.findViewById(R.id.user_logo_placeholder);
    }

    private void setChildData(AttendeeViewHolder holder, Attendee attendee) {
        holder.fullName.setText(attendee.getTitle());
        setImg(holder, attendee);
    }

    private void setImg(AttendeeViewHolder holder, Attendee attendee) {
        if (attendee != null) {
            holder.companyName.setText(attendee.getSubTitle());

            String picture = attendee.getIconSmall();
            // Only a non-blank address that contains "http" after trimming is loaded; otherwise
            // the picture is hidden and the placeholder shows CommonUtils.getShortcutsUserName of
            // the title. Both branches set the visibility of both views, so a recycled row never
            // shows a stale picture next to the placeholder.
            if (picture != null && !picture.trim().isEmpty() && picture.trim().contains("http")) {
                holder.logoPlaceHolder.setVisibility(View.GONE);
                holder.logo.setVisibility(View.VISIBLE);

                HCApplication.getImageLoader().displayImage(picture, holder.logo, HCApplication.getDisplayImageOptionsCircle());
            } else {
                holder.logo.setVisibility(View.GONE);

                holder.placeHolderName.setText(CommonUtils.getShortcutsUserName(attendee.getTitle()));
                holder.logoPlaceHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return attendeeFilter;
    }

    /**
     * Counts suggestions rather than the list passed to the superclass, so the dropdown shows only
     * the last filter result.
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Nullable
    @Override
    public Attendee getItem(int position) {
        return suggestions.get(position);
    }

    Filter attendeeFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Attendee) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Attendee> filtered = new ArrayList<>();

            // Matching is a case-insensitive substring test on the title: typing "an" keeps an
            // attendee titled "Anna" because "anna" contains "an". A null constraint yields an
            // empty list, not all attendees.
            if (attendees != null && constraint != null) {
                for (int i = 0; i < attendees.size(); i++) {
                    if (attendees.get(i).getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filtered.add(attendees.get(i));
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;
            filterResults.count = filtered.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Any non-null result replaces suggestions, even an empty one; a zero count
            // invalidates the dropdown, while one or more matches notify it to redraw.
            if (results != null && results.values != null) {
                suggestions = (List<Attendee>) results.values;
            }
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    private static final class AttendeeViewHolder {
        private View logoPlaceHolder;
        private TextView placeHolderName;
        private TextView fullName;
        private TextView companyName;
        private ImageView logo;
    }
}
