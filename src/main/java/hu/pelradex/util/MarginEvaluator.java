package hu.pelradex.util;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

public class MarginEvaluator extends IntEvaluator
{
	private View view;
	
    public MarginEvaluator(View view)
    {
    	this.view = view;
    }
    
    /**
     * Writes each value interpolated by super.evaluate to the view's bottom margin; the layout params
     * must be MarginLayoutParams or the cast throws.
     */
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue)
    {
		int margin = super.evaluate(fraction, startValue, endValue);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.bottomMargin = margin;
		view.setLayoutParams(params);
		
        return margin;
    }
}
