/*
 * RecyclerView holder for a short free-text feedback question. It finds a description label and an
 * editable comment field once and exposes both as public fields for the adapter.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovo.R;

public class EventFeedbackSmallCommentViewHolder extends RecyclerView.ViewHolder {
    public TextView description;
    public EditText comment;
    public EventFeedbackSmallCommentViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        description = (TextView) view.findViewById(R.id.description);
        comment = (EditText) view.findViewById(R.id.comment);
    }
}
