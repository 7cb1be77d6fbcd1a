package com.c.a;

import android.view.View;

/**
 * Untyped overrides cast the target to View, so a non-View target throws ClassCastException.
 */
final class x extends com.c.b.a_2 {
    x(String name) {
        super(name);
    }

    @Override
    public Object a(Object target) {
        return a((View) target);
    }

    @Override
    public void a(Object target, float value) {
        a((View) target, value);
    }

    public void a(View view, float value) {
        com.c.c.a.a_2.a(view).h(value);
    }

    public Float a(View view) {
        return com.c.c.a.a_2.a(view).h();
    }
}
