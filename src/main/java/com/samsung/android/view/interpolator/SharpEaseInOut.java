package com.samsung.android.view.interpolator;

import android.view.animation.PathInterpolator;

/**
 * <p> This interpolator provide easy-in easy-out feature. </p>
 * The curve of the animation is slow at the beginning and the end but rapid at the middle.
 */
public class SharpEaseInOut extends PathInterpolator {
    /**
     * <p>This constructor is same as PathInterpolator(0.33f, 0f, 0.1f, 1f). </p>
     *
     */
    public SharpEaseInOut() {
        // An x2 of 0.1, lower than SmoothEaseOut's 0.2, gives a steeper rise and a longer flat
        // tail near 1.
        super(0.33f, 0, 0.1f, 1f);
    }
}
