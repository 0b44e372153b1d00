/*
 * Stand-in for the device maker's framework interpolator
 * com.samsung.android.view.animation.SineInOut33: a slow-fast-slow curve, here a PathInterpolator.
 */
package com.samsung.android.view.animation;

import android.view.animation.PathInterpolator;

public class SineInOut33 extends PathInterpolator {
    public SineInOut33() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
