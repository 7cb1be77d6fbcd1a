package hu.pelradex.util;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

public class HeightEvaluator extends IntEvaluator
{
	private View view;
	
    public HeightEvaluator(View view)
    {
    	this.view = view;
    }
    
    /**
     * Each value interpolated by super.evaluate is also written to the view's layout height, so animating
     * the value resizes the view.
     */
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue)
    {
		int height = super.evaluate(fraction, startValue, endValue);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
		
        return height;
    }
}
