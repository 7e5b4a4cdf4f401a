package com.ralbelix.vid;

import android.view.animation.Interpolator;

/**
 * A damped oscillation: overshoots the end value and settles on it. A smaller amplitude settles
 * sooner, a higher frequency bounces more often.
 */
public class BounceAnimationInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public BounceAnimationInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
