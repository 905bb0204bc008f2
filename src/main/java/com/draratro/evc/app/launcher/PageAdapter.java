/*
 * Declares only the shape queries, which a subclass computes. The ArrayAdapter contents stay the
 * pages, so getCount counts pages while getItemCount counts items. For example, 10 items on 2x4
 * pages give a page size of 8 over 2 pages.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter for TandemLTHorizontalListView: each adapter item is one page of a rows x columns
 * grid; the list view reads the grid shape, the orientation and the selection from it.
 */
public abstract class PageAdapter<T> extends ArrayAdapter<T> {

    public PageAdapter(Context context, int resource) {
        super(context, resource);
    }

    /** Number of items over all pages. */
    public abstract int getItemCount();

    /** Items on one page, rows x columns. */
    public abstract int getPageSize();

    public abstract int getColumns();

    public abstract int getRows();

    public abstract boolean isHorizontal();

    /** Absolute index of the selected item. */
    public abstract int getSelectedPosition();
}
