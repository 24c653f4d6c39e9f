/*
 * Binds one agenda time row by writing the item's formatted time into the single title view found
 * at construction.
 */
package com.selnovo.holders.impl;

import android.view.View;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.temp.AgendaTimeItem;

public class AgendaTimeViewHolder extends BaseViewHolder {

    private TextView title;

    public AgendaTimeViewHolder(View rootView) {
        super(rootView);

        initViews();

    }

    private void initViews() {
        title = (TextView) rootView.findViewById(R.id.title);
    }

    /**
     * The item must be non-null, since its getter is called without a check.
     */
    public void setData(AgendaTimeItem item) {
        title.setText(item.getFormattedTime());
    }


}
