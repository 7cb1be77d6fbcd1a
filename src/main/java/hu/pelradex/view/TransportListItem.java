/*
 * A list row that stores its own checked state and adds state_checked to its drawable state, so
 * state-list backgrounds and children can show the checked look. setChecked and toggle both call
 * refreshDrawableState, which rebuilds the state through onCreateDrawableState. The getters expose
 * the child views found once inflation finishes.
 */
package hu.pelradex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.pelradex.activity.R;

/**
 * Checkbox állapot tárolására alkalmas ListView elem.
 */
public class TransportListItem extends RelativeLayout implements Checkable {

	/**
	 * Állapot jelző tömb.
	 */
    private static final int[] STATE_CHECKED = { android.R.attr.state_checked };

    /**
     * Kijelölt állapotban van-e az elem.
     */
    private boolean checked;
    
    /**
     * These stay null until onFinishInflate runs, so a row built in code has none of them.
     */
    private ImageView delete;
    private TextView name;
    private TextView from;
    private TextView to;
    private TextView next;
    private ImageView order;
    
	public TransportListItem(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	public TransportListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransportListItem(Context context) {
		super(context);
	}

    /**
     * Runs after the row's children are inflated from XML; an id missing from the layout leaves
     * its getter returning null.
     */
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	delete = (ImageView)findViewById(R.id.transport_list_item_delete);
    	name = (TextView)findViewById(R.id.transport_list_item_name);
    	from = (TextView)findViewById(R.id.transport_list_item_from);
    	to = (TextView)findViewById(R.id.transport_list_item_to);
    	next = (TextView)findViewById(R.id.transport_list_item_next);
    	order = (ImageView)findViewById(R.id.transport_list_item_order);    	
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean checked) {
        // Skips the redraw when the value does not change.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggle() {
        // Flips without checking, so every call refreshes the drawable state.
        this.checked = !checked;
        refreshDrawableState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the merge below has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }

	/**
	 * Returns null if called before inflation finishes.
	 */
	public TextView getName() {
		return name;
	}

	public TextView getFrom() {
		return from;
	}

	public TextView getTo() {
		return to;
	}

	public TextView getNext() {
		return next;
	}

	public ImageView getDelete() {
		return delete;
	}

	public ImageView getOrder() {
		return order;
	}
}
