package com.samsung.android.view.interpolator;

import android.view.animation.PathInterpolator;

/**
 * <p> This interpolator provide easy-in feature. </p>
 * The curve of the animation starts slowly and speeds up toward the end.
 */
public class EmphasizedEaseIn extends PathInterpolator {

    /**
     * <p>This constructor is same as PathInterpolator(0.4f, 0f, 1f, 1f). </p>
     *
     */
    public EmphasizedEaseIn() {
        // The second control point equals the end point, so motion keeps accelerating until the
        // last frame.
        super(0.40f, 0, 1, 1);
    }
}
