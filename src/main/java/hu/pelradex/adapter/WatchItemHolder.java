/*
 * Caches the three text views of one watch list row, stored as that row's view tag.
 */
package hu.pelradex.adapter;

import android.widget.TextView;

public class WatchItemHolder {
    final WatchListAdapter adapter;
    TextView subjectView;
    TextView dateView;
    TextView bodyView;

    public WatchItemHolder(WatchListAdapter adapter) {
        this.adapter = adapter;
    }

}
