/*
 * Adapts a list of ScheduleEntry items to watch list rows. setTrips replaces the list and notifies
 * the view. getView inflates a row only when no view is given for reuse, caches the row's text
 * views in a WatchItemHolder tag, and fills them from the entry at that position.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.model.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

public class WatchListAdapter extends BaseAdapter {

    private Context context;
    private List items = new ArrayList();
    private LayoutInflater inflater;

    public WatchListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setTrips(List items) {
        // The adapter keeps the given list itself, so clearTrips later empties the caller's list
        // too.
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearTrips() {
        // Does not notify the view, so the caller must trigger a refresh.
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = null;

        try {
            if (view == null) {
                // Inflated without a parent, so the layout's root layout parameters are not
                // applied.
                vi = inflater.inflate(R.layout.watch_list_item, null);

                WatchItemHolder wih = new WatchItemHolder(this);
                wih.subjectView = (TextView) vi
                        .findViewById(R.id.watch_list_item_subject);
                wih.dateView = (TextView) vi
                        .findViewById(R.id.watch_list_item_date);
                wih.bodyView = (TextView) vi
                        .findViewById(R.id.watch_list_item_body);
                vi.setTag(wih);
            } else {
                vi = view;
            }

            // subjectView receives the air date, dateView the name, and bodyView the broadcast
            // date.
            ScheduleEntry entry = (ScheduleEntry) items.get(position);

            ((WatchItemHolder) vi.getTag()).subjectView.setText(entry.getAirDate());
            ((WatchItemHolder) vi.getTag()).subjectView.setTypeface(PelraDex.fontMedium);
            ((WatchItemHolder) vi.getTag()).dateView.setText(entry.getName());
            ((WatchItemHolder) vi.getTag()).dateView.setTypeface(PelraDex.fontRegular);
            ((WatchItemHolder) vi.getTag()).bodyView.setText(entry.getBroadcastDate());
            ((WatchItemHolder) vi.getTag()).bodyView.setTypeface(PelraDex.fontRegular);
        } catch (Exception ex) {
            // If anything in building the row throws, an empty View is returned and the row shows
            // blank.
            vi = new View(context);
        }
        return vi;
    }
}
