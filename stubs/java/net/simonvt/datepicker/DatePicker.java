// Stand-in for the date picker library's DatePicker, handing on to android.widget.DatePicker.
package net.simonvt.datepicker;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Extends the framework picker, unlike the library's own FrameLayout-based one.
 */
public class DatePicker extends android.widget.DatePicker {
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        super.init(year, monthOfYear, dayOfMonth, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int y, int m, int day) {
                // Throws on a null listener; the library skips a null one.
                listener.onDateChanged(DatePicker.this, y, m, day);
            }
        });
    }

    // Tints the backgrounds of all inner views.
    public void setColorFilter(ColorFilter filter) {
        tint(this, filter);
    }

    private static void tint(ViewGroup group, ColorFilter filter) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Drawable background = child.getBackground();
            if (background != null) {
                background.mutate().setColorFilter(filter);
            }
            if (child instanceof ViewGroup) {
                tint((ViewGroup) child, filter);
            }
        }
    }
}
