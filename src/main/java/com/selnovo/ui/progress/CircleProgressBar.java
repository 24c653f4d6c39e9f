/*
 * A clamped progress value and two stroke paints are stored, and invalidate redraws the view
 * whenever progress or colour changes. onDraw fits the largest square inside the padding, centres
 * it, and paints the grey track and then the arc on the same bounds.
 */
package com.selnovo.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring-shaped progress bar: a faint full ring with an arc from the top, clockwise, covering
 * progress out of 100.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;
    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both paints share one stroke width, converted from dp to pixels once, so the arc lies
        // exactly on the track.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics());
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);
    }

    /**
     * Progress out of 100; values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the bounds are inset by half the stroke on every
        // side; without this the ring would be clipped at the view's edges.
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // For example, 200 by 100 px with no padding gives size 100, left 50 and top 0; with an 8
        // px stroke the bounds become 54,4 to 146,96.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawOval(arcBounds, backgroundPaint);
        // The arc starts at -90 degrees, which is twelve o'clock, and sweeps clockwise. Progress
        // 25 gives 360 * 25 / 100 = 90 degrees, ending at three o'clock.
        canvas.drawArc(arcBounds, -90f, 360f * progress / MAX, false, progressPaint);
    }
}
