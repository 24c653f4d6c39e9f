// Stand-in for dinuscxj CircleProgressBar (com.dinuscxj:circleprogressbar): a ProgressBar (0 to
// max, 100 by default) drawn as a grey ring with an arc for the progress, shaded from the start
// colour to the end colour.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progressStartColor = Color.parseColor("#fff2a670");
    private int progressEndColor = Color.parseColor("#fff2a670");

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Reads no custom XML attributes from attrs, so stroke width and both colours stay at these
     * defaults; the library's CircleProgressBar takes them from its XML attributes.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setIndeterminate(false);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.parseColor("#ffe3e3e5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressStartColor(int color) {
        progressStartColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        progressEndColor = color;
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2f;
        arcBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
        progressPaint.setShader(new SweepGradient(arcBounds.centerX(), arcBounds.centerY(),
                progressStartColor, progressEndColor));
        float sweep = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
        canvas.save();
        canvas.rotate(-90, arcBounds.centerX(), arcBounds.centerY());
        canvas.drawArc(arcBounds, 0, sweep, false, progressPaint);
        canvas.restore();
    }
}
