package com.selnovo.holders.impl;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.R;

/**
 * The Message view holder, represents the messages inbox view holder in the application,
 * contains shortcuts to view elements in the message layout as fields.
 *
 */
public class MessagesViewHolder extends RecyclerView.ViewHolder {

    public CardView mainView;
    public ImageView logoImg;
    public TextView logo;
    public TextView fullName;
    public TextView message;
    public TextView time;
    public View parentView;
    public View logoBg;

    /**
     * Constructor
     * @param itemView the view item
     */
    public MessagesViewHolder(View itemView) {
        super(itemView);
        // Views are looked up once per holder and then reused for every row it binds.
        initViews(itemView);
    }

    /**
     * Gets the main view
     * @return the main view
     */
    public View getMainView() {
        return mainView;
    }

    /**
     * Initializes all views
     * @param itemView the view item
     */
    private void initViews(View itemView) {
        // Each id must name a view of the cast type in the item layout, or the cast throws
        // ClassCastException.
        mainView = (CardView) itemView.findViewById(R.id.main_view);
        logoImg = (ImageView) itemView.findViewById(R.id.logo_img);
        logo = (TextView) itemView.findViewById(R.id.logo_txt);
        fullName = (TextView) itemView.findViewById(R.id.full_name);
        message = (TextView) itemView.findViewById(R.id.message);
        time = (TextView) itemView.findViewById(R.id.time);
        logoBg = itemView.findViewById(R.id.logo_bg);
    }
}
