/*
 * RecyclerView holder for a multiple-choice feedback question. It finds the description text and
 * the LinearLayout container with id multichoice once, exposing both as public fields for the
 * adapter to populate.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.R;

public class EventFeedbackMultiChoiceViewHolder extends RecyclerView.ViewHolder {

    public TextView description;
    public LinearLayout multiChoice;

    public EventFeedbackMultiChoiceViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        description = (TextView) view.findViewById(R.id.description);
        multiChoice = (LinearLayout) view.findViewById(R.id.multichoice);
    }
}
