/*
 * Picks the renderer for each value from the animation mode: LINEAR gets the clipping renderer,
 * any other mode the overdraw one.
 */
package com.renretor.widgets;

import android.graphics.RectF;

class RendererFactory {
    public static Renderer getRenderer(AnimationMode animationMode, FitChartValue chartValue,
                                       RectF rect) {
        return animationMode == AnimationMode.LINEAR
                ? new LinearValueRenderer(rect, chartValue)
                : new OverdrawValueRenderer(rect, chartValue);
    }
}
