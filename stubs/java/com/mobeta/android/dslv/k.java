// Stand-in for DragSortListView's DragSortListener (obfuscated name): drag, drop, remove.
package com.mobeta.android.dslv;

public interface k {
    void a(int from, int to);

    void b(int from, int to);

    void a(int position);
}
