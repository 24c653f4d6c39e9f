/*
 * RecyclerView holder for an incoming chat message bubble with its text, time and photo list. On
 * Lollipop and newer, when an event is selected, the bubble background is tinted a fixed light
 * grey that does not depend on the event's color scheme.
 */
package com.selnovo.holders.impl;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

public class MessageInViewHolder extends RecyclerView.ViewHolder {
    public View msgParent;
    public TextView timeOfText;
    public LinearLayout photosList;
    public TextView textIn;

    public MessageInViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        msgParent = view.findViewById(R.id.txt_box);
        timeOfText = (TextView) view.findViewById(R.id.time_of_msg);
        photosList = (LinearLayout) view.findViewById(R.id.photos_list);
        textIn = (HCTextView) view.findViewById(R.id.text_in);
        // setBackgroundTintList needs API 21. The event check only decides whether to tint; the
        // grey value itself does not come from the event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppSingleton.getInstance().getCurrentEvent() != null) {
            msgParent.setBackgroundTintList(CommonUtils.getColorStateList("#eeeeee"));
        }
    }

}
