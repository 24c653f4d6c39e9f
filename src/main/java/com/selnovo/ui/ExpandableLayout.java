package com.selnovo.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Layout that shows only the top of its content (80 dp unless setCollapseHeight says otherwise)
 * until expand() opens it to the content's full height.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DEFAULT_COLLAPSE_HEIGHT_DP = 80;
    private static final long EXPAND_DURATION = 300;

    private int collapseHeight;
    private boolean collapsed = true;
    /**
     * 0 shows the collapsed height, 1 the full content height.
     */
    private float expansion = 0f;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
        init();
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        collapseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_COLLAPSE_HEIGHT_DP, getResources().getDisplayMetrics());
    }

    /**
     * Height in pixels shown while collapsed. The caller requests the new layout.
     */
    public void setCollapseHeight(int collapseHeight) {
        this.collapseHeight = collapseHeight;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Opens the layout to the full height of its content, animated or at once.
     */
    public void expand(boolean animate) {
        collapsed = false;
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(expansion, 1f);
            animator.setDuration(EXPAND_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    expansion = (float) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.start();
        } else {
            expansion = 1f;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured without a height limit, to know the full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int fullHeight = getMeasuredHeight();
        int closedHeight = Math.min(collapseHeight, fullHeight);
        int height = closedHeight + Math.round((fullHeight - closedHeight) * expansion);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
