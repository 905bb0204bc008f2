/*
 * Moves the selection with setSelectionFromTop and reuses the row's current top offset, so a row
 * already on screen stays put.
 */
package com.draratro.evc.app.launcher.mailsend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose selection can be moved without scrolling the list.
 */
public class SelectionListView extends ListView {

    public SelectionListView(Context context) {
        super(context);
    }

    public SelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Selects the row at position, keeping a visible row where it stands.
     */
    public void setSelectionNoPosChange(int position) {
        // getChildAt takes an index among the views on screen, not an adapter position. For
        // example, first visible 10 and position 12 give child 2, and a row off screen gives null.
        View child = getChildAt(position - getFirstVisiblePosition());
        // With no child the offset is 0, which brings the row to the top of the list.
        setSelectionFromTop(position, child == null ? 0 : child.getTop());
    }
}
