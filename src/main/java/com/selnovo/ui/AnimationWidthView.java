/*
 * Animates a view's layout width in a straight line, from its width at construction to a target
 * width, setting the layout params and requesting a new layout on every frame.
 */
package com.selnovo.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expand/collapse animation for view's width.
 */
public class AnimationWidthView extends Animation {

    private int mStartWidth;
    private int mWidth;
    private View mView;

    public AnimationWidthView(View view, int width) {
        mView = view;
        mWidth = width;
        // Read once here; a view that has not been laid out yet reports 0, so the animation then
        // starts from zero width.
        mStartWidth = mView.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For a start of 100, a target of 300 and time 0.5, this gives 100 + 200 × 0.5 = 200.
        final int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
        mView.getLayoutParams().width = newWidth;
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
