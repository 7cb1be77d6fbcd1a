// Stand-in for NineOldAndroids' ValueAnimator.AnimatorUpdateListener (obfuscated name).
package com.c.property;

public interface aw {
    void a(ap animation);
}
