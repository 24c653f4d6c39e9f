/*
 * Holds one chart value's number and color, plus the start angle, sweep angle and Paint that
 * renderers read later; setPaint must run before getPaint, since paint starts null.
 */
package com.renretor.widgets;

import android.graphics.Paint;

public class FitChartValue {
    private final float value;
    private final int color;
    private float startAngle;
    private float sweepAngle;
    private Paint paint;

    float getValue() {
        return value;
    }

    /**
     * Recolors the given Paint in place with this value's color.
     */
    void setPaint(Paint paint) {
        this.paint = paint;
        this.paint.setColor(color);
    }

    void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    float getStartAngle() {
        return startAngle;
    }

    float getSweepAngle() {
        return sweepAngle;
    }

    Paint getPaint() {
        return paint;
    }

    public FitChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}
