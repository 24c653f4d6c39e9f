/*
 * RecyclerView holder for a scale-type feedback question built on a DiscreteSeekBar. It exposes
 * the question text, two range rows, the positive and negative label images and texts, and the low
 * and max value texts as public fields for the adapter. Views are looked up before the transformer
 * is set, because that step uses the seek bar field.
 */
package com.selnovo.holders.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EventFeedbackScaleLikesViewHolder extends RecyclerView.ViewHolder {

    public TextView question;
    public DiscreteSeekBar seekBar;
    public LinearLayout range;
    public ImageView positive_label;
    public ImageView negative_label;
    public TextView customer_label_negative;
    public TextView customer_label_positive;
    public TextView tvLowValue;
    public TextView tvMaxValue;
    public LinearLayout range_even;




    public EventFeedbackScaleLikesViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
        initListeners();
    }

    /**
     * Must run after initViews. Otherwise seekBar is still null and the call throws.
     */
    private void initListeners() {
        seekBar.setNumericTransformer(new SeekBarListener());
    }

    private void initViews(View view) {
        question = (TextView) view.findViewById(R.id.question);
        seekBar = (DiscreteSeekBar) view.findViewById(R.id.scale);
        range = (LinearLayout) view.findViewById(R.id.range);
        positive_label = (ImageView) view.findViewById(R.id.positive_label);
        negative_label = (ImageView) view.findViewById(R.id.negative_label);
        customer_label_negative = (TextView) view.findViewById(R.id.customer_label_negative);
        customer_label_positive = (TextView) view.findViewById(R.id.customer_label_positive);
        tvLowValue = (TextView) view.findViewById(R.id.tvlowValue);
        tvMaxValue = (TextView) view.findViewById(R.id.tvMaxValue);
        range_even = (LinearLayout) view.findViewById(R.id.range_even);

    }

    /**
     * Identity transformer: the number shown for the thumb is its position unchanged, so a thumb
     * at 7 displays 7.
     */
    private class SeekBarListener extends DiscreteSeekBar.NumericTransformer {
        @Override
        public int transform(int value) {
            return value;
        }
    }
}
