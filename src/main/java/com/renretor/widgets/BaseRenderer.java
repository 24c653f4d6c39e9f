package com.renretor.widgets;

import android.graphics.RectF;

/**
 * Holds the value a renderer draws and the oval its arc follows.
 */
abstract class BaseRenderer {
    private final RectF drawingArea;
    private final FitChartValue value;

    BaseRenderer(RectF drawingArea, FitChartValue value) {
        this.drawingArea = drawingArea;
        this.value = value;
    }

    protected RectF getDrawingArea() {
        return drawingArea;
    }

    protected FitChartValue getValue() {
        return value;
    }
}
