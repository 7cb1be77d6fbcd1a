// Stand-in for NineOldAndroids' ObjectAnimator (obfuscated name), handing on to android.animation.ObjectAnimator.
package com.c.property;

import android.animation.ObjectAnimator;

public class u extends ap {
    private u(ObjectAnimator animator) {
        super(animator);
    }

    public static ap a(Object target, String propertyName, int... values) {
        return new u(ObjectAnimator.ofInt(target, propertyName, values));
    }
}
