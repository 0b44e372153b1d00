/*
 * Stand-in for the device maker's framework interpolator
 * com.samsung.android.view.animation.SineInOut80: a slow-fast-slow curve, here a PathInterpolator.
 */
package com.samsung.android.view.animation;

import android.view.animation.PathInterpolator;

public class SineInOut80 extends PathInterpolator {
    public SineInOut80() {
        super(0.33f, 0f, 0.2f, 1f);
    }
}
