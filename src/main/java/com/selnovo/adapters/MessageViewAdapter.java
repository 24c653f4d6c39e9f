/*
 * Shows a conversation in a RecyclerView as incoming, outgoing and date-separator rows built from
 * IMessageView items. getItemViewType maps each item's MessageType to a number, and
 * onCreateViewHolder inflates the layout for that number. onBindViewHolder then checks the
 * MessageType again to cast the item and holder to the matching concrete classes. Message rows can
 * carry attached pictures, which setPhotos adds as image views that open a full-screen viewer when
 * tapped. The list starts empty and is filled only through updateData.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.holders.impl.MessageInViewHolder;
import com.selnovo.holders.impl.MessageOutViewHolder;
import com.selnovo.holders.impl.MessageTimeViewHolder;
import com.selnovo.models.db.Picture;
import com.selnovo.models.temp.IMessageView;
import com.selnovo.models.temp.MessageInView;
import com.selnovo.models.temp.MessageOutView;
import com.selnovo.models.temp.MessageTimeView;

import java.util.ArrayList;
import java.util.List;

/**
 * T narrows which IMessageView subtype a caller passes, but binding still picks the row by
 * getViewType and casts, so an IN item has to be a MessageInView and an OUT item a MessageOutView.
 */
public class MessageViewAdapter<T extends IMessageView> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<T> items;

    public MessageViewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        IMessageView item = items.get(position);
        // IN maps to 1, OUT to 2 and every other type to 3, the date separator; these numbers must
        // match the cases in onCreateViewHolder.
        return (item.getViewType() == IMessageView.MessageType.IN) ? 1 :
                ((item.getViewType() == IMessageView.MessageType.OUT) ? 2 : 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 1:
                final View inView = LayoutInflater.from(context).inflate(R.layout.view_in_item, null);
                holder = new MessageInViewHolder(inView);
                break;
            case 2:
                final View outView = LayoutInflater.from(context).inflate(R.layout.view_out_item, null);
                holder = new MessageOutViewHolder(outView);
                break;
            case 3:
                final View timeView = LayoutInflater.from(context).inflate(R.layout.view_time_item, null);
                holder = new MessageTimeViewHolder(timeView);
                break;
            default:
                final View defaultView = LayoutInflater.from(context).inflate(R.layout.view_in_item, null);
                holder = new MessageInViewHolder(defaultView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IMessageView item = items.get(position);

        if (item.getViewType() == IMessageView.MessageType.IN) {
            MessageInView view = (MessageInView) item;
            MessageInViewHolder holder1 = (MessageInViewHolder) holder;
            setPhotos(view.getPictureList(), holder1.photosList);

            // A message with pictures but empty text hides the text bubble instead of showing an
            // empty one; visibility is set in both branches because holders are recycled.
            if (view.getTextIn().isEmpty()) {
                holder1.msgParent.setVisibility(View.GONE);
            } else {
                holder1.msgParent.setVisibility(View.VISIBLE);
                holder1.textIn.setText(view.getTextIn());
            }
            holder1.timeOfText.setText(view.getTimeTextOut());

        } else if (item.getViewType() == IMessageView.MessageType.OUT) {
            MessageOutView view = (MessageOutView) item;
            MessageOutViewHolder holder2 = (MessageOutViewHolder) holder;
            setPhotos(view.getPictureList(), holder2.photosList);

            if (view.getTextOut().isEmpty()) {
                holder2.msgParent.setVisibility(View.GONE);
            } else {
                holder2.msgParent.setVisibility(View.VISIBLE);
                holder2.textOut.setText(view.getTextOut());
            }
            holder2.timeOfText.setText(view.getTimeTextOut());

        } else {
            MessageTimeView view = (MessageTimeView) item;
            MessageTimeViewHolder holder3 = (MessageTimeViewHolder) holder;
            holder3.date.setText(view.getDate());
        }
    }

    private void setPhotos(List<Picture> attachedPhotos, LinearLayout targetLayout) {
        String photoUrl;

        // Existing children are removed first because a recycled holder still contains the
        // previous message's pictures; a null or empty list hides the container instead.
        if (attachedPhotos != null && !attachedPhotos.isEmpty()) {
            targetLayout.setVisibility(View.VISIBLE);
            targetLayout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(context);

            for (int i = 0; i < attachedPhotos.size(); i++) {
                photoUrl = attachedPhotos.get(i).getPictureUrl();

                View photoView = inflater.inflate(R.layout.msg_attached_photo, null);
                ImageView photo = (ImageView) photoView.findViewById(R.id.photo);
                HCApplication.getImageLoader().displayImage(photoUrl, photo,
                        HCApplication.getDisplayImageOption());
                // Each listener keeps its own address, so tapping a picture opens the viewer for
                // that picture and not for the last one added in the loop.
                photo.setOnClickListener(new PhotoClickListener(photoUrl));
                targetLayout.addView(photoView);
            }
        } else {
            targetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateData(List<T> newItems) {
        // A null list is ignored and the current items stay; otherwise the contents are replaced
        // by the new items in their given order and the whole list is redrawn.
        if (newItems != null) {
            items.clear();
            notifyItemRangeRemoved(0, items.size() - 1);
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    private class PhotoClickListener implements View.OnClickListener {
        private String photoUrl;

        public PhotoClickListener(String url) {
            this.photoUrl = url;
        }

        @Override
        public void onClick(View v) {
            context.startActivity(FullImageViewerActivity.getIntent(context, photoUrl, false));
        }
    }
}
