/*
 * Binds one agenda date header row. The constructor finds the title text and the group indicator
 * image once. Callers then push a date item into the title, recolor it, and switch the indicator
 * between the expanded and collapsed arrows or hide it. The last color scheme is cached so that a
 * repeated scheme skips re-parsing.
 */
package com.selnovo.holders.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.utils.CommonUtils;

public class AgendaDateViewHolder extends BaseViewHolder {

    private TextView title;

    private ImageView indicator;

    /**
     * Last scheme applied to the title. It is null until the first applyColorScheme call, so that
     * first call is never skipped.
     */
    private String currentColorScheme;

    public AgendaDateViewHolder(View rootView) {
        super(rootView);

        initViews();

    }

    private void initViews() {
        indicator = (ImageView) rootView.findViewById(R.id.group_indicator);
        title = (TextView) rootView.findViewById(R.id.title);
    }

    public void setData(AgendaDateItem item) {
        title.setText(item.getFormattedDate());
    }

    public void applyColorScheme(String colorScheme) {
        // The comparison ignores case, so "#FF0000" after "#ff0000" returns early without touching
        // the text color.
        if (currentColorScheme != null && currentColorScheme.equalsIgnoreCase(colorScheme)) {
            return;
        }
        this.currentColorScheme = colorScheme;
        title.setTextColor(CommonUtils.parseColor(colorScheme));
    }

    public void expand() {
        indicator.setImageResource(R.drawable.ic_arrow_down_black_24px);
    }

    public void collapse() {
        indicator.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
    }

    public void disableGroupIndicator() {
        // INVISIBLE keeps the indicator's space, so the title does not shift when the arrow is
        // hidden.
        indicator.setVisibility(View.INVISIBLE);
    }

    public void enableGroupIndicator() {
        indicator.setVisibility(View.VISIBLE);
    }

}
