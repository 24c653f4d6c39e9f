/*
 * RecyclerView holder for a rating feedback question. It finds the description text and the
 * LinearLayout with id rating once and exposes both as public fields for the adapter to fill.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.R;

public class EventFeedbackRatingViewHolder extends RecyclerView.ViewHolder {
    public TextView description;
    public LinearLayout rating;

    public EventFeedbackRatingViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }
    private void initViews(View view) {
        description = (TextView) view.findViewById(R.id.description);
        rating = (LinearLayout) view.findViewById(R.id.rating);

    }
}
