package com.samsung.android.view.interpolator;

import android.view.animation.PathInterpolator;

/**
 * <p> This interpolator provide easy-in feature. </p>
 * The curve of the animation starts slowly and speeds up toward the end.
 */
public class CubicEaseIn extends PathInterpolator {
    /**
     * <p>This constructor is same as PathInterpolator(0.33f, 0, 0.83f, 0.83f). </p>
     *
     */
    public CubicEaseIn() {
        // The second control point lies on the diagonal, so the curve ends at linear speed instead
        // of easing out.
        super(0.33f, 0, 0.83f, 0.83f);
    }
}
