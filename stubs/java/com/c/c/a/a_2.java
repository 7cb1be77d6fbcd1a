// Stand-in for NineOldAndroids' AnimatorProxy (obfuscated name), handing on to the framework View properties.
package com.c.c.a;

import android.view.View;

public class a_2 {
    private final View view;

    private a_2(View view) {
        this.view = view;
    }

    public static a_2 a(View view) {
        return new a_2(view);
    }

    public float h() {
        return view.getScaleY();
    }

    public void h(float scaleY) {
        view.setScaleY(scaleY);
    }

    public int i() {
        return view.getScrollX();
    }

    public void a(int scrollX) {
        view.setScrollX(scrollX);
    }

    public int j() {
        return view.getScrollY();
    }

    public void b(int scrollY) {
        view.setScrollY(scrollY);
    }
}
