/*
 * Hides the soft keyboard when the search field sends the Done action and consumes it. Any other
 * action returns false, so normal handling continues.
 */
package hu.pelradex.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchView owner;

    SearchEditorActionListener(SearchView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.inputMethodManager.hideSoftInputFromWindow(owner.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
