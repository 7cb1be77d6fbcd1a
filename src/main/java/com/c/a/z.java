package com.c.a;

import android.view.View;

/**
 * Untyped overrides cast the target to View, so a non-View target throws ClassCastException.
 */
final class z extends com.c.b.b {
    z(String name) {
        super(name);
    }

    @Override
    public Object a(Object target) {
        return a((View) target);
    }

    @Override
    public void a(Object target, int value) {
        a((View) target, value);
    }

    public void a(View view, int value) {
        com.c.c.a.a_2.a(view).b(value);
    }

    public Integer a(View view) {
        return com.c.c.a.a_2.a(view).j();
    }
}
