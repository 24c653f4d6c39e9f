/*
 * RecyclerView holder for the instruction block of the event feedback form. It finds the header
 * and description text views once and exposes them as public fields for the adapter to fill.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnovo.R;

public class EventFeedbackInstructionViewHolder extends RecyclerView.ViewHolder {
    public TextView header;
    public TextView description;
    public EventFeedbackInstructionViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }
    private void init(View itemView) {
        header = (TextView) itemView.findViewById(R.id.header_feedback);
        description = (TextView) itemView.findViewById(R.id.description);
    }
}
