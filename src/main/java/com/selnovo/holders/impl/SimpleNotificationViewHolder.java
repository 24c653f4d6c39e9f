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

/**
 * The Simple notification view holder, represents Simple notification view holders in the application,
 * contains shortcuts to view elements in the notification layout as fields
 *
 */
public class SimpleNotificationViewHolder extends RecyclerView.ViewHolder{

    public CircleImageView notificationLogo;
    public RelativeLayout main_view;
    public HCTextView showmore;
    public HCTextView time;
    public ExpandableTextView header;
    public LinearLayout parentView;
    public SwipeLayout swipeLayout;
    public ImageView ivDelete;
    public TextView midDot;

    /**
     * Constructor
     * @param itemView the item view
     */
    public SimpleNotificationViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
        // Views must be looked up first, because init styles the header found there.
        init(itemView);
    }

    /**
     * Sets up the header font and expand animation
     * @param itemView the item view
     */
    private void init(View itemView) {
        // The font file name is read from a string resource and loaded from assets each time a
        // holder is created.
        Typeface font = Typeface.createFromAsset(itemView.getContext().getAssets(), itemView.getContext().getString(R.string.roboto_regular));
        header.setTypeface(font);
        // Expand and collapse each take 1000 ms; the overshoot interpolator goes past the final
        // size and then settles back.
        header.setAnimationDuration(1000L);

        // set interpolators for both expanding and collapsing animations
        header.setInterpolator(new OvershootInterpolator());
    }

    /**
     * Initializes all views
     * @param itemView the item view
     */
    private void initViews(View itemView) {
        header =  itemView.findViewById(R.id.header);
        time = itemView.findViewById(R.id.time);
        showmore = itemView.findViewById(R.id.showmore);
        notificationLogo = itemView.findViewById(R.id.notification_logo);
        main_view = itemView.findViewById(R.id.main_view);
        parentView = itemView.findViewById(R.id.parent_view);
        swipeLayout = itemView.findViewById(R.id.SwipeLayout);
        ivDelete = itemView.findViewById(R.id.ivDelete);
        midDot = itemView.findViewById(R.id.midDot);
    }
}
