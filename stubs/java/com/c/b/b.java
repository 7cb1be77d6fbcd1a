// Stand-in for NineOldAndroids' IntProperty (obfuscated name), handing on to android.util.IntProperty.
package com.c.b;

import android.util.IntProperty;

public abstract class b extends IntProperty<Object> {
    public b(String name) {
        super(name);
    }

    public abstract Object a(Object target);

    public abstract void a(Object target, int value);

    @Override
    public Integer get(Object target) {
        return (Integer) a(target);
    }

    @Override
    public void setValue(Object target, int value) {
        a(target, value);
    }
}
