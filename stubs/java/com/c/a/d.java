// Stand-in for NineOldAndroids' AnimatorSet (obfuscated name), handing on to android.animation.AnimatorSet.
package com.c.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

public class d extends a_2 {
    public d() {
        super(new AnimatorSet());
    }

    public void a(a_2... items) {
        Animator[] animators = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].animator;
        }
        ((AnimatorSet) animator).playSequentially(animators);
    }

    public void a() {
        animator.start();
    }
}
