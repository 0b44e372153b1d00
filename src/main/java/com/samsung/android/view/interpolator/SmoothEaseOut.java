package com.samsung.android.view.interpolator;

import android.view.animation.PathInterpolator;

/**
 * <p> This interpolator provide easy-out feature. </p>
 * The curve of the animation is rapid at the beginning and slow at the end.
 */
public class SmoothEaseOut extends PathInterpolator {
    /**
     * <p>This constructor is same as PathInterpolator(0.33f, 0f, 0.2f, 1f). </p>
     *
     */
    public SmoothEaseOut() {
        // The second control point at (0.2, 1) brings the value near 1 early, then flattens over
        // the remaining duration.
        super(0.33f, 0, 0.2f, 1f);
    }
}
