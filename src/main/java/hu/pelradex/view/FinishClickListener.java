/*
 * Closes the hosting activity when the discard-edits dialog's positive button is tapped, dropping
 * unsaved favorite changes.
 */
package hu.pelradex.view;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    FinishClickListener(FavoritesEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }

    final FavoritesEditFragment fragment;
}
