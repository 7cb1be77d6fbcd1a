/*
 * Exposes a view's vertical scale as a named float property, read and written through the proxy
 * from AnimatorProxy.wrap.
 */
package com.nineoldandroids.animation;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

final class x extends FloatProperty<View> {
    x(String name) {
        super(name);
    }

    @Override
    public void setValue(View view, float value) {
        // The view is wrapped again on each call rather than held in a field.
        AnimatorProxy.wrap(view).setScaleY(value);
    }

    @Override
    public Float get(View view) {
        return AnimatorProxy.wrap(view).getScaleY();
    }
}
