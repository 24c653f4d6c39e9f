/*
 * RecyclerView holder for the feedback form's submit row. It exposes the submit view, found once
 * at construction, so the adapter can attach its own click handling.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnovo.R;

public class EventFeedbackSubmitFormViewHolder extends RecyclerView.ViewHolder {
    public View submitBtn;
    public EventFeedbackSubmitFormViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        submitBtn = view.findViewById(R.id.submit);
    }
}
