/*
 * Lists poll answers as rows with a title and a checkbox, sorted by PollAnswerComparator each time
 * new data arrives. Checking a box passes that answer to the OnQuestionCheckedListener given to
 * the constructor; unchecking passes nothing. The adapter keeps no record of which answers are
 * checked.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.comparators.PollAnswerComparator;
import com.selnovo.listeners.OnQuestionCheckedListener;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventLivePollingAnswersAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<PollAnswer> data;
    private OnQuestionCheckedListener listener;
    /**
     * Color string that CommonUtils.getColorStateList turns into the checkbox tint.
     */
    private String color;

    public EventLivePollingAnswersAdapter(Context context, OnQuestionCheckedListener listener, String color) {
        this.data = new ArrayList<PollAnswer>();
        this.color = color;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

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
            convertView = this.inflater.inflate(R.layout.live_polling_question_item, null);
            viewHolder = new ViewHolder();
            this.initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PollAnswer currentItem = this.data.get(position);
        this.setData(viewHolder, currentItem);
        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.checkBox = (android.widget.CheckBox) convertView.findViewById(R.id.check);
        // setButtonTintList exists only from API 21, so older devices keep the default checkbox
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.checkBox.setButtonTintList(CommonUtils.getColorStateList(this.color));
        }
    }

    private void setData(ViewHolder viewHolder, PollAnswer item) {
        viewHolder.title.setText(item.getAnswer());
        // Each bind sets a new listener, so a recycled checkbox reports the answer now at this
        // position; the checked state itself is not set here.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckQuestionListener(item));
    }

    public void updateData(List<PollAnswer> dataToUpdate) {
        if (dataToUpdate != null) {
            this.data.clear();
            this.data.addAll(dataToUpdate);
            // Sorting is applied to the adapter's copy after each update, so positions follow the
            // comparator's order rather than the caller's.
            Collections.sort(this.data, new PollAnswerComparator());
            this.notifyDataSetChanged();
        }
    }

    private class CheckQuestionListener implements CheckBox.OnCheckedChangeListener {

        private PollAnswer item;

        public CheckQuestionListener(PollAnswer item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                listener.onChecked(this.item);
            }
        }

    }

    private static final class ViewHolder {
        private TextView title;
        private CheckBox checkBox;

    }
}
