/*
 * Holds the views of a swap notification row: accept and decline boxes, a swap card, a
 * contact-swap label, an expandable header with its show-more and time labels, a notification
 * logo, a placeholder logo with its background, and swipe-to-delete controls. The constructor
 * looks up every view first and only then styles the header, because that styling step reads the
 * header field the lookup fills. The public fields are read and set from outside this class when a
 * row is bound.
 */
package com.selnovo.holders.impl;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.blogc.android.views.ExpandableTextView;

import com.daimajia.swipe.SwipeLayout;
import com.selnovo.R;
import com.selnovo.ui.CircleImageView;
import com.selnovo.ui.HCTextView;

public class  SwapNotificationViewHolder extends RecyclerView.ViewHolder{

    public CircleImageView notificationLogo;
    public LinearLayout acceptBox;
    public LinearLayout declineBox;
    public CardView swapCard;
    public HCTextView showmore;
    public HCTextView time;
    public ExpandableTextView header;
    private LinearLayout main_view;
    public RelativeLayout userLogoBg;
    public HCTextView userLogo;
    public LinearLayout parentView;
    public SwipeLayout swipeLayout;
    public ImageView ivDelete;
    public HCTextView midDot;
    public HCTextView tvContactSwap;

    public SwapNotificationViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
        init(itemView);
    }

    /**
     * Loads the regular font named by a string resource from assets. It also gives the header a
     * one-second expand and collapse animation with an overshoot interpolator.
     */
    private void init(View itemView){

        Typeface font = Typeface.createFromAsset(itemView.getContext().getAssets(), itemView.getContext().getString(R.string.roboto_regular));
        header.setTypeface(font);
        header.setAnimationDuration(1000L);

        // set interpolators for both expanding and collapsing animations
        header.setInterpolator(new OvershootInterpolator());
    }

    private void initView(View itemView) {
        // The decline box is found under the reject_box id. Both boxes are cast to LinearLayout,
        // so the layout must declare them as that type.
        acceptBox = (LinearLayout) itemView.findViewById(R.id.accept_box);
        declineBox = (LinearLayout) itemView.findViewById(R.id.reject_box);
        header =  itemView.findViewById(R.id.header);
        showmore = itemView.findViewById(R.id.showmore);
        time = itemView.findViewById(R.id.time);
        notificationLogo = itemView.findViewById(R.id.notification_logo);
        swapCard = itemView.findViewById(R.id.swapCard);
        tvContactSwap = itemView.findViewById(R.id.tvContactSwap);
        main_view = itemView.findViewById(R.id.main_view);
        parentView = itemView.findViewById(R.id.parent_view);
        swipeLayout = itemView.findViewById(R.id.SwipeLayout);
        ivDelete = itemView.findViewById(R.id.ivDelete);
        userLogoBg = itemView.findViewById(R.id.logo_placeholder_bg);
        userLogo = itemView.findViewById(R.id.logo_placeholder);
        midDot = itemView.findViewById(R.id.midDot);
    }
    private class DislikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }


    private class LikeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

        }
    }

}
