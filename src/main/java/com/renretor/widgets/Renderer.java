package com.renretor.widgets;

import android.graphics.Path;

/**
 * Builds the arc drawn for one chart value at a point of the animation.
 */
interface Renderer {
    /**
     * @param value           animation progress, 0 to 1
     * @param allValuesWeight angle (degrees, from -90) reached so far by all values together
     * @return the arc to draw, or null when nothing of this value is drawn yet
     */
    Path buildPath(float value, float allValuesWeight);
}
