// Stand-in for NineOldAndroids' FloatProperty (obfuscated name), handing on to android.util.FloatProperty.
package com.c.b;

import android.util.FloatProperty;

public abstract class a_2 extends FloatProperty<Object> {
    public a_2(String name) {
        super(name);
    }

    public abstract Object a(Object target);

    public abstract void a(Object target, float value);

    @Override
    public Float get(Object target) {
        return (Float) a(target);
    }

    @Override
    public void setValue(Object target, float value) {
        a(target, value);
    }
}
