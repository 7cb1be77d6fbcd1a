/*
 * Editing mode for the favorites list. Drag-and-drop and removal change the in-memory favorites
 * list at once, while the engine-side changes only collect in two sets until saveChanges writes
 * them. A drop renumbers every favorite and queues all of them. A removal queues the item and
 * takes it out of the reorder queue. Filtering is refused, so visible positions equal indices in
 * favorites.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Filter;

import com.mobeta.android.dslv.DragSortListView;

import hu.pelradex.activity.R;
import hu.pelradex.view.TransportListItem;
import hu.lanneria.drouteengine.Favorite;

import java.util.HashSet;
import java.util.Set;

public class FavoriteEditAdapter extends FavoriteListAdapter implements DragSortListView.DragSortListener {

    /**
     * Set membership depends on Favorite's equals and hashCode, so a favorite reordered several
     * times is queued once.
     */
    private final Set pendingOrder = new HashSet();
    private final Set pendingRemovals = new HashSet();
    private DragSortListView listView;

    @Override
    protected void bindItem(TransportListItem view, Object item, int position) {
        bindFavoriteItem(view, (Favorite) item, position);
    }

    public FavoriteEditAdapter(Context context, DragSortListView listView) {
        super(context);
        this.listView = listView;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.favorites_edit_list_item;
    }

    protected void bindFavoriteItem(TransportListItem view, Favorite favorite, int position) {
        super.bindItem(view, favorite, position);

        Drawable drawable = view.getOrder().getDrawable();
        drawable.setColorFilter(formatter.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void drag(int from, int to) {
    }

    @Override
    public void drop(int from, int to) {
        // fast path to get out of doing anything
        if (from == to) {
            return;
        }

        // Example: [A,B,C] with drop(0,2) removes A giving [B,C], inserts at index 2 giving
        // [B,C,A], then positions become B=0, C=1, A=2.
        Favorite item = (Favorite) favorites.remove(from);
        favorites.add(to, item);

        // renumber the positions of all favorites
        for (int i = 0; i < favorites.size(); i++) {
            Favorite f = (Favorite) favorites.get(i);
            f.setPosition(i);
        }
        pendingOrder.addAll(favorites);

        // Moves the check state with the row so a checked mark stays on the same favorite.
        listView.moveCheckState(from, to);

        notifyDataSetChanged();
    }

    @Override
    public void remove(int position) {
        Favorite item = (Favorite) favorites.get(position);
        favorites.remove(position);
        pendingRemovals.add(item);
        pendingOrder.remove(item);

        listView.removeCheckState(position);

        // Note: The filter is disabled for editing so we are fine here...
        notifyDataSetChanged();
    }

    /**
     * Requires setRouteEngine to have been called; positions are written before removals, and both
     * queues are cleared so a second call sends an empty position array and no removals.
     */
    public void saveChanges() {
        Favorite[] orderArray = (Favorite[]) pendingOrder.toArray(new Favorite[pendingOrder.size()]);
        routeEngine.updateFavoritePosition(orderArray);
        pendingOrder.clear();

        for (Object favorite : pendingRemovals) {
            routeEngine.removeFavorite((Favorite) favorite);
        }
        pendingRemovals.clear();
    }

    public boolean hasPendingChanges() {
        return !pendingOrder.isEmpty() || !pendingRemovals.isEmpty();
    }

    /**
     * External filtering is not supported while editing!
     */
    @Override
    public Filter getFilter() {
        throw new UnsupportedOperationException("Filter not supported while editing!");
    }
}
