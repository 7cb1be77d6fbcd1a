/*
 * Exposes a view's horizontal scroll offset as a named int property, read and written through the
 * proxy from AnimatorProxy.wrap.
 */
package com.nineoldandroids.animation;

import android.view.View;

import com.nineoldandroids.util.IntProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

final class y extends IntProperty<View> {
    y(String name) {
        super(name);
    }

    @Override
    public void setValue(View view, int value) {
        AnimatorProxy.wrap(view).setScrollX(value);
    }

    @Override
    public Integer get(View view) {
        // The int from getScrollX is boxed to Integer to match the generic get signature.
        return AnimatorProxy.wrap(view).getScrollX();
    }
}
