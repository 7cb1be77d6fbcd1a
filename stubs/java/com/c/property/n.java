// Stand-in for NineOldAndroids' IntEvaluator (obfuscated name), handing on to android.animation.IntEvaluator.
package com.c.property;

import android.animation.IntEvaluator;

public class n extends IntEvaluator {
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        return a(fraction, startValue, endValue);
    }

    public Integer a(float fraction, Integer startValue, Integer endValue) {
        return super.evaluate(fraction, startValue, endValue);
    }
}
