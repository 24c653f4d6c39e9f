package com.selnovo.autoplayvideos;

import android.support.v7.widget.RecyclerView;

/**
 * Base adapter for lists of {@link AAH_CustomViewHolder} rows shown in an
 * {@link AAH_CustomRecyclerView}. A row that is recycled stops its video, so the next post bound
 * to it starts from its own preview.
 */
public abstract class AAH_VideosAdapter extends RecyclerView.Adapter<AAH_CustomViewHolder> {

    @Override
    public void onViewRecycled(AAH_CustomViewHolder holder) {
        holder.stopVideo();
        super.onViewRecycled(holder);
    }
}
