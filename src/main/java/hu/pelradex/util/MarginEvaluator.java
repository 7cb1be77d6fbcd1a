package hu.pelradex.util;

import android.view.View;
import android.view.ViewGroup;

import com.c.property.n;

public class MarginEvaluator extends n
{
	private View view;
	
    public MarginEvaluator(View view)
    {
    	this.view = view;
    }
    
    /**
     * Writes each value interpolated by super.a to the view's bottom margin; the layout params
     * must be MarginLayoutParams or the cast throws.
     */
    @Override
    public Integer a(float fraction, Integer startValue, Integer endValue)
    {
		int margin = super.a(fraction, startValue, endValue);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.bottomMargin = margin;
		view.setLayoutParams(params);
		
        return margin;
    }
}
