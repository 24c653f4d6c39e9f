/*
 * RecyclerView holder for one swipeable notification row. It finds the expandable header, time,
 * show-more text, logo, layout containers, swipe layout and delete icon, then sets the header's
 * font and expand animation. initViews must run before init, because init uses the header field
 * and would fail on null.
 */
package com.selnovo.holders.impl;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.daimajia.swipe.SwipeLayout;
import com.selnovo.R;
import com.selnovo.ui.CircleImageView;
import com.selnovo.ui.HCTextView;

public class InviteNotificationViewHolder extends RecyclerView.ViewHolder {
    public ExpandableTextView header;
    public TextView midDot;
    public HCTextView time;
    public HCTextView showmore;
    public CircleImageView notificationLogo;
    public RelativeLayout mainView;
    public LinearLayout parentView;
    public SwipeLayout swipeLayout;
    public ImageView ivDelete;

    public InviteNotificationViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
        init(itemView);
    }

    private void init(View view) {

        // change font
        Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.roboto_regular));
        header.setTypeface(tf);

        // change Animation interpolator
        header.setAnimationDuration(1000L);
        header.setInterpolator(new OvershootInterpolator());
    }

    private void initViews(View itemView) {
        header = (ExpandableTextView) itemView.findViewById(R.id.header);
        time = (HCTextView) itemView.findViewById(R.id.time);
        showmore = (HCTextView) itemView.findViewById(R.id.showmore);
        notificationLogo = (CircleImageView) itemView.findViewById(R.id.notification_logo);
        mainView = (RelativeLayout) itemView.findViewById(R.id.main_view);
        parentView = (LinearLayout) itemView.findViewById(R.id.parent_view);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.SwipeLayout);
        ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
        midDot = (TextView) itemView.findViewById(R.id.midDot);
    }
}
