// Stand-in for DragSortListView: an android.widget.ListView that drags rows by their order handle and removes them by their delete view; an adapter that is its DragSortListener hears of drags, drops and removals.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private DragSortListener listener;
    private View dragged;
    private int dragFrom, dragTo;
    private float downY;
    private int removeAt = INVALID_POSITION;

    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        listener = adapter instanceof DragSortListener ? (DragSortListener) adapter : null;
    }

    // The list has no choice mode, so there is no check state to move or remove.
    public void moveCheckState(int from, int to) {
    }

    public void removeCheckState(int position) {
    }

    // A touch that starts on a row's handle or delete view is handled here and not passed on.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX(), y = (int) ev.getY();
        int position = pointToPosition(x, y);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            View row = getChildAt(position - getFirstVisiblePosition());
            // The handle and delete views are found by fixed id names in the app's package; the
            // library takes them from its DragSortController.
            if (hits(row, "transport_list_item_order", x, y)) {
                dragged = row;
                dragFrom = dragTo = position;
                downY = y;
            } else if (hits(row, "transport_list_item_delete", x, y)) {
                removeAt = position;
            }
        }
        if (dragged == null && removeAt == INVALID_POSITION) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE && dragged != null) {
            // Only the touched row follows the finger; the library drags a floating image of it
            // and shifts the other rows.
            dragged.setTranslationY(y - downY);
            if (position != INVALID_POSITION && position != dragTo) {
                dragTo = position;
                listener.drag(dragFrom, dragTo);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean up = action == MotionEvent.ACTION_UP;
            if (dragged != null) {
                dragged.setTranslationY(0);
                if (up) {
                    listener.drop(dragFrom, dragTo);
                }
            } else if (up && position == removeAt) {
                listener.remove(removeAt);
            }
            dragged = null;
            removeAt = INVALID_POSITION;
        }
        return true;
    }

    private boolean hits(View row, String idName, int x, int y) {
        View view = row == null ? null
                : row.findViewById(getResources().getIdentifier(idName, "id", getContext().getPackageName()));
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(view, rect);
        return rect.contains(x, y);
    }
}
