/*
 * RecyclerView holder for an outgoing chat message bubble with text, time and photo list. On
 * Lollipop and newer with a current event, the bubble is tinted with that event's color scheme.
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

public class MessageOutViewHolder extends RecyclerView.ViewHolder {


    public TextView textOut;
    public TextView timeOfText;
    public View msgParent;
    public LinearLayout photosList;

    public MessageOutViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View view) {
        textOut = (HCTextView) view.findViewById(R.id.text_out);
        timeOfText = (HCTextView) view.findViewById(R.id.time_of_text);
        msgParent = view.findViewById(R.id.bubble);
        photosList = (LinearLayout) view.findViewById(R.id.photos_list);
        // The tint is read once, when the holder is constructed. A holder created earlier keeps
        // the color of the event that was current at that time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppSingleton.getInstance().getCurrentEvent() != null) {
            msgParent.setBackgroundTintList(CommonUtils.getColorStateList(AppSingleton.getInstance().getCurrentEvent().getColourScheme()));
        }

    }


}
