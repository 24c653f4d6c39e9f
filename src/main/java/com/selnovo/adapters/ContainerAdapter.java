/*
 * Shows a list of Container records as RecyclerView rows, each with a tinted background, an
 * optional logo loaded by Picasso, the title and an event count. Binding fills a row through
 * setData and attaches two listeners. A tap stores the container id in AuthPreferences and opens
 * AppContainerActivity for it. A long press asks for confirmation before removing the row. Removal
 * changes the list given to the constructor in place and hands the id to the hosting
 * AppMainEventsActivity, so the adapter and its caller share that list.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnovo.R;
import com.selnovo.activities.app.AppContainerActivity;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.models.db.Container;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContainerAdapter extends RecyclerView.Adapter<ContainerAdapter.ContainerViewHolder> {

    private Context context;
    /**
     * Held by reference as passed to the constructor, so removals made here change the caller's
     * list and getItemCount needs it to be non-null.
     */
    private List<Container> containers;

    class ContainerViewHolder extends RecyclerView.ViewHolder {
        public HCTextView tvContainerTitle, tvEventCount;
        public ImageView ivContainerBg;
        FrameLayout containerBackground;

        public ContainerViewHolder(View view) {
            super(view);
            containerBackground = (FrameLayout) view.findViewById(R.id.llbg);
            ivContainerBg = (ImageView) view.findViewById(R.id.ivContainerBg);
            tvContainerTitle = (HCTextView) view.findViewById(R.id.tvContainerTitle);
            tvEventCount = (HCTextView) view.findViewById(R.id.tvEventCount);
        }
    }

    public ContainerAdapter(Context context, List<Container> containers) {
        this.containers = containers;
        this.context = context;
    }

    @Override
    public ContainerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.my_container_item, parent, false);
        return new ContainerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ContainerViewHolder holder, final int position) {
        setData(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthPreferences pref = new AuthPreferences(context);
                if (containers != null && containers.size() > 0) {
                    // The position is read when the tap happens rather than when the row was
                    // bound, so the row opens the container it shows now.
                    pref.setContainerId(containers.get(holder.getAdapterPosition()).getContainer_id());
                    context.startActivity(AppContainerActivity.newInstance(context, containers.get(holder.getAdapterPosition()).getContainer_id()));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final OKCancelDialog dialog = new OKCancelDialog(context, context.getString(R.string.alret), context.getString(R.string.remove_contaniner_msg));
                // Neither back nor an outside touch closes the dialog, so it ends only through its
                // OK or Cancel buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The context is cast to AppMainEventsActivity, so this adapter may only
                        // be used inside that activity.
                        if (containers != null && containers.size() > 0) {
                            // The row's current position, since earlier rows may have gone.
                            int removed = holder.getAdapterPosition();
                            ((AppMainEventsActivity) context).deleteUserContainer(containers.remove(removed).getContainer_id());
                            // Signals one removed row after the list shrinks, so later rows move
                            // up by one. For example, removing row 2 of 5 leaves 4 rows, and the
                            // former row 3 is now at 2.
                            notifyItemRemoved(removed);
                        }
                    }
                });
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the tap listener and open the container.
                return true;
            }
        });
    }

    private void setData(ContainerViewHolder holder, int position) {
        // A fresh background drawable is tinted on each bind. SRC_ATOP keeps the shape's
        // transparency but paints its visible pixels in the container's colour.
        Drawable mDrawable = context.getResources().getDrawable(R.drawable.event_container_bg);
        if (containers.get(position) != null) {
            mDrawable.setColorFilter(CommonUtils.parseColor(containers.get(position).getBackground()), PorterDuff.Mode.SRC_ATOP);
            holder.containerBackground.setBackground(mDrawable);
        }
        if (containers.get(position).getLogo() != null && !containers.get(position).getLogo().isEmpty()) {
            Picasso.with(context).load(containers.get(position).getLogo())
                    .into(holder.ivContainerBg);
        } else {
            // A recycled row must not keep, or still receive, the previous container's logo.
            Picasso.with(context).cancelRequest(holder.ivContainerBg);
            holder.ivContainerBg.setImageDrawable(null);
        }
        holder.tvContainerTitle.setText(containers.get(position).getTitle());
        // The count is followed by a fixed English suffix; a total of 12 shows "12 Events".
        holder.tvEventCount.setText(containers.get(position).getTotal_events() + " Events");
    }

    @Override
    public int getItemCount() {
        return containers.size();
    }

}
