package hu.pelradex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import hu.pelradex.activity.Styleable;

/**
 * A TextView, amely dinamikus méretet tud választani a rendelkezésre álló helyhez.
 */
public class AutoFitTextView extends TextView {

    /**
     * A betű minimum mérete (pixelben).
     */
    private float minTextSize;

    /**
     * A betű maximális mérete (pixelben).
     */
    private float maxTextSize;
    
    /**
     * A szöveg maximális magassága (pixelben).
     */
    private float maxHeight;

    /**
     * Konstruktor.
     * @param context Context.
     * @param attrs Attribútum halmaz (XML-ből)
     */
    public AutoFitTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        // maxTextSize takes the text size already applied by the superclass from XML, so it must
        // be read after super(). Without the attributes, the minimum defaults to 12 px and the
        // height limit to 30 px.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AutoFitTextView);
        minTextSize = (float)a.getDimensionPixelSize(0, 12);
        maxTextSize = getTextSize();
        maxHeight = (float)a.getDimensionPixelSize(1, 30);
        a.recycle();
    }

    /**
     * Shrinks the font 1 px at a time from maxTextSize until the text height, padding included,
     * fits maxHeight or minTextSize is reached. A width of 0 or less does nothing.
     */
    private void fitText(String text, int textViewWidth) {
        if (textViewWidth > 0) {
            int availableWidth = textViewWidth - getPaddingLeft() - getPaddingRight();
            
            float trySize = maxTextSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);            
            while ((trySize > minTextSize) && measureTextHeight(text, getPaint(), availableWidth, trySize) > maxHeight) {
                trySize -= 1;
                // The size never goes below the minimum. With max 14.5 and min 12, the steps are
                // 13.5, 12.5, then 11.5, which is clamped to 12.
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            }
            //beallitja a minta betumeretet
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }
 
    /**
     * Changes the paint's size as a side effect. Returns the wrapped layout height (spacing 1.0,
     * extra 0) plus top and bottom padding.
     */
    private int measureTextHeight(CharSequence source, TextPaint paint, int width, float trySize) {
        paint.setTextSize(trySize);
 
        //letrehozza a szoveges layout-ot
        StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,true);
 
        int padding = getPaddingBottom() + getPaddingTop();
        return layout.getHeight() + padding;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        fitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only on a width change, because the fit depends on width alone.
        if (w != oldw) {
            fitText(getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // When the measure spec is UNSPECIFIED its size may be 0, and then fitText leaves the size
        // unchanged.
        fitText(getText().toString(), widthSize);
    }

    /**
     * @return A betű minimális mérete.
     */
	public float getMinTextSize() {
		return minTextSize;
	}

	/**
	 * Beálltja a betű minimális méretét.
	 * @param minTextSize A betű minimális mérete.
	 */
	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	/**
     * @return A betű maximális mérete.
     */
	public float getMaxTextSize() {
		return maxTextSize;
	}

	/**
	 * Beálltja a betű maximális méretét.
	 * @param maxTextSize A betű maximális mérete.
	 */
	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

}
