/*
 * List adapter for a fixed four-row options list. Each row shows one string resource from titleIds
 * in the light font, and since getItemId is always 0, the position is the only identity a click
 * handler gets.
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

public class AboutOptionsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private int[] titleIds = new int[]{
            R.string.about_rate_us,
            R.string.about_write_message,
            R.string.about_facebook,
            R.string.about_twitter
    };

    public AboutOptionsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string resource id, boxed as an Integer, not the text.
        return titleIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call; convertView is not reused.
        View item = inflater.inflate(R.layout.about_options_item, null);
        ((TextView) item.findViewById(R.id.about_options_item_title)).setText(titleIds[position]);
        ((TextView) item.findViewById(R.id.about_options_item_title)).setTypeface(PelraDex.fontLight);
        return item;
    }
}
