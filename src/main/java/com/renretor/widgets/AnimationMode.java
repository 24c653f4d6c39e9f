package com.renretor.widgets;

/**
 * How FitChart animates its values in: LINEAR draws the arcs one after another around the ring,
 * OVERDRAW grows every arc from the top at the same time.
 */
public enum AnimationMode {
    LINEAR,
    OVERDRAW
}
