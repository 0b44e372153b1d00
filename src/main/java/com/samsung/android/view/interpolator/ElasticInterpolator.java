package com.samsung.android.view.interpolator;

import android.view.animation.Interpolator;

/**
 * A subclass of Interpolator that controls the animation rate in an elastic manner.
 * As an animation progresses, this interpolator makes an animated object
 * fluently spring in and out its destination by calling getInterpolation(float) method.
 *
 */
public class ElasticInterpolator implements Interpolator {
    private float amplitude;
    private float period;

    /**
     * Initiate a default spring animation with an amplitude of 1 and a period of 0.7.
     */
    public ElasticInterpolator() {
        amplitude = 1f;
        period = 0.7f;
    }

    /**
     * <p>compute the interpolate value at a given time.</p>
     *
     * @param currentTime A {@link float} number in the range of [0,1] representing the elapsed (interpolated) fraction of the animation.
     * @return A {@link float} number of the interpolated fraction at the given point in time.
     */
    @Override
    public float getInterpolation(float currentTime) {
        return computeElastic(currentTime, amplitude, period);
    }

    /**
     * <p>compute the value of an exponentially decaying sine wave that settles at 1.</p>
     *
     * @param currentTime A {@link float} number in the range of [0,1] representing the elapsed(interpolated) fraction of the animation.
     * @param amplitude A {@link float} number indicating the width of the spring.
     * @param period A {@link float} number indicating the speed of the spring.
     * @return A {@link float} number of the interpolated fraction at the given point in time.
     */
    private float computeElastic(float currentTime, float amplitude, float period) {
        // The exact endpoints are returned directly, and anything above 1 is clamped to 1.
        // Negative input is not clamped.
        if (currentTime == 0f) return (0f);
        if (currentTime >= 1.0f) return (1.0f);

        double pI = 2 * Math.PI;  // radians per circle
        float s;  // shift

        // check for period. if none is specified, then use this default
        if (period == 0f) period = 0.3f;

        // asin(1 / amplitude) needs amplitude of at least 1, so smaller values are raised to 1.
        // With amplitude 1, asin(1) = π/2, and the else branch also gives period / 4.
        if (amplitude == 0f || amplitude < 1.0f) {
            // assigning a default amplitude and shift
            amplitude = 1.0f;
            s = period / 4.0f;

        } else {  // assigning a shift amount
            // Example with the defaults, amplitude 1 and period 0.7: s = (π/2) × 0.7 / 2π = 0.175.
            s = (float) (Math.asin(1.0f / amplitude) * (period / pI));
        }

        // At t = 0 this gives sin(-π/2) + 1 = 0, matching the early return. The factor 2^(-10t)
        // shrinks the swing, to 1/32 at t = 0.5, so the wave settles at 1.
        return (float)(amplitude * Math.pow(2.0f, -10.0f * currentTime) * Math.sin((currentTime - s) * pI / period) + 1.0);
    }

}
