/*
 * Exposes a view's vertical scroll offset as a named int property, read and written through the
 * proxy from AnimatorProxy.wrap.
 */
package com.nineoldandroids.animation;

import android.view.View;

import com.nineoldandroids.util.IntProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

final class z extends IntProperty<View> {
    z(String name) {
        super(name);
    }

    @Override
    public void setValue(View view, int value) {
        // Setter and getter each call AnimatorProxy.wrap, so this class keeps no reference to a
        // proxy or view.
        AnimatorProxy.wrap(view).setScrollY(value);
    }

    @Override
    public Integer get(View view) {
        return AnimatorProxy.wrap(view).getScrollY();
    }
}
