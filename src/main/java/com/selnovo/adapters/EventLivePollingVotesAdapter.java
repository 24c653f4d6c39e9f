/*
 * Shows live poll results as rows with answer text, a percentage label and a colored bar. The
 * bar's width animates to that percentage of a maximum length, which the constructor takes in dp
 * and which is converted to pixels for each bar. Each bind starts the bar animation again, so a
 * row animates whenever it is rebound.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.temp.LivePollingAnswer;
import com.selnovo.ui.AnimationWidthView;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EventLivePollingVotesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LivePollingAnswer> data;
    /**
     * Full bar length in dp, reached at 100 percent.
     */
    private int maxLengthProgressBar = 0;

    public EventLivePollingVotesAdapter(Context context, int maxLengthProgressBar) {
        this.data = new ArrayList<LivePollingAnswer>();
        this.inflater = LayoutInflater.from(context);
        this.maxLengthProgressBar = maxLengthProgressBar;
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
            convertView = this.inflater.inflate(R.layout.live_polling_answer, null);
            viewHolder = new ViewHolder();
            this.initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LivePollingAnswer currentItem = this.data.get(position);
        this.setData(viewHolder, currentItem);
        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.progress = (RelativeLayout) convertView.findViewById(R.id.progress);
        viewHolder.title = (TextView) convertView.findViewById(R.id.question_name);
        viewHolder.progressValue = (TextView) convertView.findViewById(R.id.progress_value);
    }

    private void setData(ViewHolder viewHolder, LivePollingAnswer item) {
        // Each view is filled only if findViewById found it in the inflated layout.
        if (viewHolder.title != null) {
            viewHolder.title.setText(item.getText());
        }

        if (viewHolder.progressValue != null) {
            viewHolder.progressValue.setText(Integer.toString(
                    item.getProgress()) + "%");
        }

        if (viewHolder.progress != null) {
            this.setProgress(viewHolder.progress, item.getProgress(), item.getColor());
        }
    }

    private void setProgress(RelativeLayout layout, int progress, String color) {
        // Width in pixels is progress/100 of the maximum; for example, progress 40 with a maximum
        // of 200 dp gives 0.4 times dpToPx(200).
        int width = (int) ((float) progress / 100 * CommonUtils.dpToPx(maxLengthProgressBar));
        int height = CommonUtils.dpToPx(25);
        // very small values get a minimum visible width
        if (progress < 12) {
            // Below 12 percent the width is fixed at 12 percent of the maximum, so 0, 5 and 11
            // draw the same bar while the label still shows the real number.
            width = (int) (0.12f * CommonUtils.dpToPx(maxLengthProgressBar));
            height = CommonUtils.dpToPx(25);
        }
        // The bar keeps its current width from layout.getWidth(), which is 0 before the first
        // layout pass, and is 25 dp tall; the animation then moves it to the computed width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layout.getWidth(), height);
        layout.setBackgroundColor(CommonUtils.parseColor(color));
        layout.setLayoutParams(layoutParams);
        // AnimationWidthView gets the target width and runs on the bar for 500 ms.
        final AnimationWidthView anim = new AnimationWidthView(layout, width);
        anim.setDuration(500);
        layout.startAnimation(anim);
    }

    public void updateData(List<LivePollingAnswer> dataToUpdate) {
        if (dataToUpdate != null) {
            this.data.clear();
            this.data.addAll(dataToUpdate);
            this.notifyDataSetChanged();
        }
    }

    private static final class ViewHolder {
        private TextView title;
        private RelativeLayout progress;
        private TextView progressValue;
    }
}
