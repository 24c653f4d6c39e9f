/*
 * Shows interests as checkbox rows and tracks which ones the user has checked, taking at most two.
 * The checked set lives in the adapter rather than in the rows. Each bind restores a recycled
 * checkbox's state from that set, and a flag stops this programmatic change from counting as a
 * tap. Each checkbox gets one listener when its row is first inflated, and that listener finds the
 * current interest through the checkbox's tag.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.selnovo.R;
import com.selnovo.models.Interests;

import java.util.ArrayList;
import java.util.List;

public class EventInterestsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Interests> data;
    /**
     * Count of checks the listener has accepted, kept alongside checkedItems and compared with the
     * limit of two.
     */
    private int numOfCheckboxesChecked = 0;
    private List<Interests> checkedItems = new ArrayList<Interests>();
    /**
     * True only while initData sets the checked state, so the listener skips that change.
     */
    private boolean binding = false;

    public EventInterestsAdapter(Context context) {
        this.data = new ArrayList<Interests>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
            convertView = this.inflater.inflate(R.layout.interest_item, null);
            viewHolder = new ViewHolder();
            this.initView(convertView, viewHolder);
            // The listener and the styling are set once per inflated row, not on each bind; the
            // interest they act on is read from the tag that initData sets.
            this.initListeners(viewHolder);
            this.init(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Interests currentItem = this.data.get(position);
        this.initData(viewHolder, currentItem);
        return convertView;
    }

    private void initView(View v, ViewHolder holder) {
        holder.item = (CheckBox) v.findViewById(R.id.chb_item);
    }

    private void initListeners(ViewHolder holder) {
        holder.item.setOnCheckedChangeListener(new ItemClickListener(holder.item));
    }

    private void init(ViewHolder holder) {
        float scale = this.context.getResources().getDisplayMetrics().density;
        this.setPaddingToCheckbox(holder.item, scale);
        Typeface font = Typeface.createFromAsset(this.context.getAssets(),
                this.context.getString(R.string.poppins_medium));
        holder.item.setTypeface(font);
    }

    private void initData(ViewHolder holder, Interests interest) {
        // The label and the checked state are rebound, so a recycled checkbox shows its own row.
        holder.item.setText(interest.getInterest());
        // The tag tells the shared listener which interest this recycled checkbox now shows.
        holder.item.setTag(interest);
        binding = true;
        // Membership uses List.contains, so it depends on how Interests defines equality.
        holder.item.setChecked(checkedItems.contains(interest));
        binding = false;
    }

    private void setPaddingToCheckbox(View view, float scale) {
        // Adds 27 dp of left padding, converted to pixels with rounding; at density 2.0 that is
        // (int)(54 + 0.5) = 54 px on top of the existing padding.
        int leftPadding = view.getPaddingLeft() + (int) (27f * scale + 0.5f);
        int topPadding = view.getPaddingTop();
        int rightPadding = view.getPaddingRight();
        int bottomPadding = view.getPaddingBottom();
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public void updateData(List<Interests> dataToUpdate) {
        if (dataToUpdate != null) {
            // Clears and refills the same list; the checked interests and the count are kept
            // across updates.
            this.data.clear();
            this.data.addAll(dataToUpdate);
            this.notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements CheckBox.OnCheckedChangeListener {

        private CheckBox item;

        public ItemClickListener(CheckBox item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (binding) {
                return;
            }
            Interests interest = (Interests) item.getTag();
            // Limit example: with two checks accepted, a third raises the count to 3. Then
            // setChecked(false) re-enters this method with isChecked false, which lowers the count
            // back to 2 and removes an interest that was never added. The state is unchanged and a
            // toast is shown.
            if (isChecked && numOfCheckboxesChecked >= 2) {
                numOfCheckboxesChecked++;
                item.setChecked(false);
                Toast.makeText(context, context.getString(R.string.limit_reached), Toast.LENGTH_SHORT).show();
            } else if (isChecked) {
                numOfCheckboxesChecked++;
                checkedItems.add(interest);
            } else {
                numOfCheckboxesChecked--;
                checkedItems.remove(interest);
            }
        }
    }

    private static class ViewHolder {
        private CheckBox item;
    }

}
