// Stand-in for NineOldAndroids' ValueAnimator (obfuscated name), handing on to android.animation.ValueAnimator.
package com.c.property;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class ap extends com.c.a.a_2 {
    private final ValueAnimator valueAnimator;

    protected ap(ValueAnimator valueAnimator) {
        super(valueAnimator);
        this.valueAnimator = valueAnimator;
    }

    public static ap a(TypeEvaluator evaluator, Object... values) {
        return new ap(ValueAnimator.ofObject(evaluator, values));
    }

    public void a(TypeEvaluator evaluator) {
        valueAnimator.setEvaluator(evaluator);
    }

    public void a(int start, int end) {
        valueAnimator.setIntValues(start, end);
    }

    public void b(long duration) {
        valueAnimator.setDuration(duration);
    }

    public void a(Interpolator interpolator) {
        valueAnimator.setInterpolator(interpolator);
    }

    public void a(final aw listener) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(ap.this);
            }
        });
    }

    public void a() {
        valueAnimator.start();
    }

    public Object h() {
        return valueAnimator.getAnimatedValue();
    }
}
