// Stand-in for NineOldAndroids' Animator (obfuscated name), wrapping an android.animation.Animator.
package com.c.a;

import android.animation.Animator;

public class a_2 {
    final Animator animator;

    protected a_2(Animator animator) {
        this.animator = animator;
    }

    public void a(final com.c.property.b listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(a_2.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(a_2.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(a_2.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
