package hu.pelradex.util;

import android.view.View;
import android.view.ViewGroup;

import com.c.property.n;

public class HeightEvaluator extends n
{
	private View view;
	
    public HeightEvaluator(View view)
    {
    	this.view = view;
    }
    
    /**
     * Each value interpolated by super.a is also written to the view's layout height, so animating
     * the value resizes the view.
     */
    @Override
    public Integer a(float fraction, Integer startValue, Integer endValue)
    {
		int height = super.a(fraction, startValue, endValue);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
		
        return height;
    }
}
