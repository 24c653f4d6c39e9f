// Stand-in for DiscreteSeekBar (org.adw.library.widgets:discreteseekbar): built on the framework
// SeekBar (min, max and progress are the SeekBar's). Each time the value changes, and when a new
// NumericTransformer is set, the current value goes through the transformer to make the text of
// the value indicator, as the real bar does before showing it.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {
    private NumericTransformer numericTransformer = new DefaultNumericTransformer();
    /** The text that the value indicator would show. */
    private String indicatorText;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new ValueListener());
        updateIndicator(getProgress());
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer != null ? transformer : new DefaultNumericTransformer();
        updateIndicator(getProgress());
    }

    public void setTrackColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setScrubberColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setThumbColor(int startColor, int pressedColor) {
        setThumbTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, startColor}));
    }

    public void setRippleColor(int color) {
        Drawable background = getBackground();
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(ColorStateList.valueOf(color));
        }
    }

    private void updateIndicator(int value) {
        indicatorText = String.valueOf(numericTransformer.transform(value));
    }

    private class ValueListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateIndicator(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Turns the bar's value into the number that its indicator shows.
     */
    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    private static class DefaultNumericTransformer extends NumericTransformer {
        @Override
        public int transform(int value) {
            return value;
        }
    }
}
