/*
 * Builds one chart value's arc for overdraw animation: the arc always starts at the top and its
 * sweep is scaled by the value argument.
 */
package com.renretor.widgets;

import android.graphics.Path;
import android.graphics.RectF;

class OverdrawValueRenderer extends BaseRenderer implements Renderer {
    public OverdrawValueRenderer(RectF rect, FitChartValue chartValue) {
        super(rect, chartValue);
    }

    @Override
    public Path buildPath(float value, float allValuesWeight) {
        // arcs start at -90 degrees, the top of the circle
        float maxAngle = (getValue().getStartAngle() + getValue().getSweepAngle()) - (-90.0F);
        // E.g. an arc ending at 90 gives maxAngle 180; value 0.5 sweeps 90.
        float sweepAngle = maxAngle * value;
        Path result = new Path();
        result.addArc(getDrawingArea(), -90.0F, sweepAngle);
        return result;
    }
}
