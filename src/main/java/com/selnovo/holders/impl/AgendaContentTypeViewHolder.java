/*
 * Row holder for an agenda track header. It shows the track title on the track's colour, swaps an
 * up or down arrow for the expanded or collapsed state, and tints a divider from the colour
 * scheme.
 */
package com.selnovo.holders.impl;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.Track;
import com.selnovo.utils.CommonUtils;

public class AgendaContentTypeViewHolder extends BaseViewHolder {
    private TextView title;
    private ImageView indicator;

    private View bg;

    private View divider;

    private String currentColorScheme;

    public AgendaContentTypeViewHolder(View rootView) {
        super(rootView);

        initViews();
    }

    private void initViews() {
        bg = rootView.findViewById(R.id.main_box);

        title = (TextView) rootView.findViewById(R.id.title);
        indicator = (ImageView) rootView.findViewById(R.id.group_indicator);
        divider = rootView.findViewById(R.id.divider);
    }

    public void setData(Track t) {
        title.setText(t.getTitle());
        try {
            // Color.parseColor throws on a string it cannot parse. The catch takes any exception
            // and falls back to opaque black.
            bg.setBackgroundColor(Color.parseColor(t.getColor()));
        } catch (Exception e) {
            bg.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    public void expandIndicator() {
        indicator.setImageResource(R.drawable.ic_arrow_up_black_24px);

    }

    public void collapseIndicator() {
        indicator.setImageResource(R.drawable.ic_arrow_down_black_24px);
    }

    public void applyColorScheme(String currentColorScheme) {
        // Caches the last scheme, so rebinding with the same string (compared ignoring case) skips
        // re-parsing and re-tinting. The divider gets a darker variant of the scheme colour, using
        // factor 0.9.
        if (this.currentColorScheme == null || !this.currentColorScheme.equalsIgnoreCase(currentColorScheme)) {
            this.currentColorScheme = currentColorScheme;
            divider.setBackgroundColor(CommonUtils.getDarkerColor(CommonUtils.parseColor(this.currentColorScheme), 0.9f));
        }
    }
}
