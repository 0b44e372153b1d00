package com.samsung.android.view.interpolator;

import android.view.animation.PathInterpolator;

/**
 * <p> This interpolator provide easy-in easy-out feature. </p>
 * The curve of the animation is slow at the beginning and the end but rapid at the middle.
 */
public class CubicEaseInOut extends PathInterpolator {
    /**
     * <p>This constructor is same as PathInterpolator(0.33f, 0f, 0.67f, 1f). </p>
     *
     */
    public CubicEaseInOut() {
        // The control points (0.33, 0) and (0.67, 1) mirror each other about the centre, so easing
        // in and out is symmetric.
        super(0.33f, 0, 0.67f, 1f);
    }
}
