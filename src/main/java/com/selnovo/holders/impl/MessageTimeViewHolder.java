/*
 * RecyclerView holder for a date separator in the message list, exposing its single date text
 * view. The view is cast to HCTextView but stored as a TextView, so callers use only TextView
 * methods.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.ui.HCTextView;

public class MessageTimeViewHolder extends RecyclerView.ViewHolder {
    public TextView date;
    public MessageTimeViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view){
        date = (HCTextView) view.findViewById(R.id.date);
    }
}
