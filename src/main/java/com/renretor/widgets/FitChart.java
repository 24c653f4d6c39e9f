package com.renretor.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ring chart: a grey back ring with one coloured arc per value, laid end to end clockwise from
 * the top. The ring stands for the range 0..maxValue, so values adding up to maxValue close it.
 * New values are animated in as {@link AnimationMode} says (LINEAR by default).
 */
public class FitChart extends View {

    static final float START_ANGLE = -90f;
    private static final float STROKE_WIDTH_DP = 10f;
    private static final int BACK_STROKE_COLOR = 0xFFE0E0E0;
    private static final long ANIMATION_DURATION = 1000;

    private final List<FitChartValue> chartValues = new ArrayList<>();
    private final RectF drawingArea = new RectF();
    private final Paint backStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float valueStrokeWidth;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float maxSweepAngle = 0f;
    private float animationProgress = 1f;
    private AnimationMode animationMode = AnimationMode.LINEAR;
    private ValueAnimator animator;

    public FitChart(Context context) {
        super(context);
        init();
    }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FitChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        valueStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics());
        backStrokePaint.setStyle(Paint.Style.STROKE);
        backStrokePaint.setStrokeWidth(valueStrokeWidth);
        backStrokePaint.setColor(BACK_STROKE_COLOR);
    }

    /**
     * The value that fills the whole ring. Set it before the values it scales.
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Replaces the shown values and animates them in. Each value gets its own paint in its
     * colour, a start angle where the previous one ended and a sweep for its share of the range.
     */
    public void setValues(Collection<FitChartValue> values) {
        chartValues.clear();
        maxSweepAngle = 0f;
        float offsetAngle = START_ANGLE;
        for (FitChartValue chartValue : values) {
            float sweepAngle = calculateSweepAngle(chartValue.getValue());
            chartValue.setPaint(buildPaintForValue());
            chartValue.setStartAngle(offsetAngle);
            chartValue.setSweepAngle(sweepAngle);
            chartValues.add(chartValue);
            offsetAngle += sweepAngle;
            maxSweepAngle += sweepAngle;
        }
        playAnimation();
    }

    private float calculateSweepAngle(float value) {
        float valuesWindow = Math.abs(maxValue - minValue);
        if (valuesWindow == 0f) {
            return 0f;
        }
        return value * (360f / valuesWindow);
    }

    private Paint buildPaintForValue() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(valueStrokeWidth);
        return paint;
    }

    private void playAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        float size = Math.min(contentWidth, contentHeight);
        float inset = valueStrokeWidth / 2f;
        float left = getPaddingLeft() + (contentWidth - size) / 2f;
        float top = getPaddingTop() + (contentHeight - size) / 2f;
        drawingArea.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(drawingArea, 0f, 360f, false, backStrokePaint);
        // Drawn last to first, so with arcs growing from the top the earlier values stay on top.
        float animationSeek = (maxSweepAngle * animationProgress) + START_ANGLE;
        for (int index = chartValues.size() - 1; index >= 0; index--) {
            FitChartValue chartValue = chartValues.get(index);
            Renderer renderer = RendererFactory.getRenderer(animationMode, chartValue, drawingArea);
            Path path = renderer.buildPath(animationProgress, animationSeek);
            if (path != null) {
                canvas.drawPath(path, chartValue.getPaint());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
