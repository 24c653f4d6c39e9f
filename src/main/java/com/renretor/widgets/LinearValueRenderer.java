/*
 * Builds one value's arc for linear animation: the arc appears once the animated angle passes its
 * start and is cut off at that angle.
 */
package com.renretor.widgets;

import android.graphics.Path;
import android.graphics.RectF;

class LinearValueRenderer extends BaseRenderer implements Renderer {
    public LinearValueRenderer(RectF rect, FitChartValue chartValue) {
        super(rect, chartValue);
    }

    @Override
    public Path buildPath(float value, float allValuesWeight) {
        Path result = null;
        // Null means the animated angle has not reached this arc yet.
        if (getValue().getStartAngle() <= allValuesWeight) {
            result = new Path();
            float sweepAngle = calculateSweepAngle(allValuesWeight, getValue());
            result.addArc(getDrawingArea(), getValue().getStartAngle(), sweepAngle);
        }
        return result;
    }

    private float calculateSweepAngle(float allValuesWeight, FitChartValue chartValue) {
        float sweepAngle = chartValue.getSweepAngle();
        // E.g. start -90, sweep 120, angle 0: sweep becomes 90.
        if ((chartValue.getStartAngle() + chartValue.getSweepAngle()) > allValuesWeight) {
            sweepAngle = (allValuesWeight - chartValue.getStartAngle());
        }
        return sweepAngle;
    }
}
