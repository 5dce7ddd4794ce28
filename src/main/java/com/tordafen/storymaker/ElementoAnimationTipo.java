/*
 * LinearInterpolator subclass whose base behaviour is empty: getAnimation returns an empty string
 * and getInterpolation returns 0 for every input.
 */
package com.tordafen.storymaker;

import android.view.animation.LinearInterpolator;

public class ElementoAnimationTipo extends LinearInterpolator {

    public String getAnimation() {

        return "";
    }

    @Override
    public float getInterpolation(float valor) {

        return 0.0f;
    }
}
