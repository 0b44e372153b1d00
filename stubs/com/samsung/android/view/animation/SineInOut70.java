/*
 * Stand-in for the device maker's framework interpolator
 * com.samsung.android.view.animation.SineInOut70: a slow-fast-slow curve, here a PathInterpolator.
 */
package com.samsung.android.view.animation;

import android.view.animation.PathInterpolator;

public class SineInOut70 extends PathInterpolator {
    public SineInOut70() {
        super(0.33f, 0f, 0.3f, 1f);
    }
}
