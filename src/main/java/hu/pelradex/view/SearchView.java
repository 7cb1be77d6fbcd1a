/*
 * Extends the platform SearchView to accept numbers only and to be tinted from code. init finds
 * the inner plate, the close, search and magnifier icons and the query field by their appcompat
 * ids. It switches the query field to number input with a Done action and hands editor actions to
 * a SearchEditorActionListener. The color setters then act only on the inner views that were
 * found.
 */
package hu.pelradex.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Keresés view.
 */
public class SearchView extends android.widget.SearchView {

	private View plate;
	private ImageView closeButton;
	private ImageView searchButton;
	private ImageView magIcon;
	private EditText queryEditText;
	InputMethodManager inputMethodManager;

	public SearchView(Context context) {
		super(context);
		init();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Looks up the search view's inner views by id. A missing or differently typed view yields null, and
	 * every user checks for it.
	 */
	private void init() {
		plate = findViewById(android.support.v7.appcompat.R.id.search_plate);
		closeButton = findImageView(android.support.v7.appcompat.R.id.search_close_btn);
		searchButton = findImageView(android.support.v7.appcompat.R.id.search_button);
		magIcon = findImageView(android.support.v7.appcompat.R.id.search_mag_icon);
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		queryEditText = findEditText(android.support.v7.appcompat.R.id.search_src_text);
		if (queryEditText != null) {
			// Numeric keyboard, so only digits are typed into the query.
			queryEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			queryEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			queryEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
		}
	}

	/**
	 * Returns null for a missing id or for a view that is not an ImageView, so the cast never
	 * throws.
	 */
	private ImageView findImageView(int id) {
		View view = findViewById(id);
		return (view instanceof ImageView ? (ImageView)view : null);
	}
	
	private EditText findEditText(int id) {
		View view = findViewById(id);
		return (view instanceof EditText ? (EditText)view : null);		
	}

	/**
	 * Tints the plate's background and the three icons with the same filter; a null filter clears
	 * them.
	 */
	public void setColorFilter(ColorFilter cf) {
		if (plate != null) {
			Drawable background = plate.getBackground();
			if (background != null) {
				background.setColorFilter(cf);
			}
		}
		if (closeButton != null) {
			closeButton.setColorFilter(cf);
		}
		if (searchButton != null) {
			searchButton.setColorFilter(cf);
		}
		if (magIcon != null) {
			magIcon.setColorFilter(cf);
		}		
	}

	/**
	 * Only the query text changes color; the icons are tinted through setColorFilter.
	 */
	public void setTextColor(int color) {
		if (queryEditText != null) {
			queryEditText.setTextColor(color);
		}
	}
}
