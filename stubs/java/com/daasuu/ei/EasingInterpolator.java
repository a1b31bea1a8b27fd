// Replacement for the EasingInterpolator library (com.daasuu:EasingInterpolator), which is not served: an
// Interpolator that follows an easing curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (ease) {
            case QUAD_IN_OUT:
            default:
                // accelerates up to the middle, then slows down: 2t^2, then 1 - 2(1-t)^2
                return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
        }
    }
}
