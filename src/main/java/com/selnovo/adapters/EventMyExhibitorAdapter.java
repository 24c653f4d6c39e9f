package com.selnovo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.ExhibitorComparator;
import com.selnovo.models.db.Exhibitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter is used to show different types of exhibitor list.
 *
 */
public class EventMyExhibitorAdapter extends BaseAdapter {

    private LayoutInflater            inflater;        // Inflater for views.
    private List<Exhibitor>           data;            // Data for list.
    private Context                   context;
    private static final String       TAG = "EventMyExhibitorAdapter";

    /**
     * The list is kept by reference. updateData clears and refills it, so the caller's list
     * changes too and must be mutable.
     */
    public EventMyExhibitorAdapter(final Context context, final List<Exhibitor> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Starts empty until updateData is called.
     */
    public EventMyExhibitorAdapter(final Context context) {
        data = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**@see BaseAdapter**/
    @Override
    public Object getItem(final int i) {
        return data.get(i);
    }

    /**@see BaseAdapter**/
    @Override
    public long getItemId(final int i) {
        // Ids are positions, so they change whenever updateData re-sorts the data.
        return i;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        View returnView;
        ViewHolder holder;
        if (view == null) {
            returnView = inflater.inflate(R.layout.event_exhibitor_item, null);
            holder = new ViewHolder();
            initViews(returnView, holder);
            returnView.setTag(holder);
        } else {
            returnView = view;
            // A recycled row reuses the holder stored in its tag by the branch above.
            holder = (ViewHolder) view.getTag();
        }

        setData(holder, data.get(position));

        return returnView;
    }

    /***
     * Method is used to bind data with views.
     *
     * @param holder {@link ViewHolder}
     * @param item   {@link Exhibitor}
     */
    private void setData(final ViewHolder holder, final Exhibitor item) {
        // When title or category is null, the text is cleared so a recycled row does not keep
        // the text from its previous item.
        if(item != null && item.getTitle() != null){
            holder.title.setText(item.getTitle());
        } else holder.title.setText("");
        if(item != null && item.getCategory() != null){
            holder.subTitle.setText(item.getCategory());
        } else holder.subTitle.setText("");
        if (item != null && item.getIconSmall() != null
                && !item.getIconSmall().isEmpty()) {
            HCApplication.getImageLoader().displayImage(item.getIconSmall(), holder.logo,
                    HCApplication.getDisplayImageOption());
        } else {
            // Resets the logo so a recycled row does not keep the previous exhibitor's image.
            holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.white_rect_bg));
        }
    }

    /***
     * Method is used to initialize views.
     *
     * @param view {@link View}
     */
    private void initViews(final View view, final ViewHolder holder) {
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
        holder.logo = (ImageView) view.findViewById(R.id.logo);
    }

    /***
     * Method is used to update data of Adapter.
     *
     * @param listData {@link List <Exhibitor>}
     */
    public void updateData(List<Exhibitor> listData) {
        // A null list is ignored. Otherwise the contents are replaced and sorted by
        // ExhibitorComparator before notifying.
        if (listData != null) {
            Log.e(TAG, "updateData: " + listData.size());
            data.clear();
            data.addAll(listData);
            Collections.sort(this.data,new ExhibitorComparator());
            notifyDataSetChanged();
        }
    }

    /**
     * View holder for list item.
     */
    private static class ViewHolder {

        private TextView                  title;           // Title.
        private TextView                  subTitle;        // Sub title.
        private ImageView                 logo;            // Logo of organization.
    }
}
