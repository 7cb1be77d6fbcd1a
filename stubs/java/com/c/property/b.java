// Stand-in for NineOldAndroids' Animator.AnimatorListener (obfuscated name): start, end, cancel.
package com.c.property;

import com.c.a.a_2;

public interface b {
    void a(a_2 animation);

    void b(a_2 animation);

    void c(a_2 animation);
}
