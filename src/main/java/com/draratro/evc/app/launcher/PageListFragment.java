/*
 * Configures a TandemLauncherTopFragment as a page list. It reads grid size, background, scroll
 * direction and margin options from its arguments into inherited fields, and hides the setting and
 * help menu items.
 */
package com.draratro.evc.app.launcher;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

public class PageListFragment extends TandemLauncherTopFragment {

    /**
     * Defaults used when an argument key is missing: 3 rows of 2 items, no background, no
     * horizontal scroll and no automatic margin.
     */
    private final int defaultListLineNum = 3;
    private final int defaultListLineItemNum = 2;
    private final boolean defaultListBgVisible = false;
    private final boolean defaultListScrollH = false;
    private final boolean defaultListViewMarginAuto = false;

    @Override
    protected void readArguments() {

        Bundle args = k();
        if(args != null) {
            // The key has a double underscore, and callers must match it exactly.
            this.rowCount = args.getInt("PAGE_LISTVIEW_LINE__NUM",
                    defaultListLineNum);
            this.columnCount = args.getInt("PAGE_LISTVIEW_LINE_ITEM_NUM",
                    defaultListLineItemNum);
            this.listBgVisible = args
                    .getBoolean("LIST_BG_VISIBLE", defaultListBgVisible);
            this.horizontalLayout=args
                         .getBoolean("LIST_SCROLL_H", defaultListScrollH);
            // Defaults to the top_list_view_margin dimension, in pixels.
            this.listMargin=args
                         .getInt("LIST_VIEW_MARGIN", o()
                             .getDimensionPixelSize(R.dimen.top_list_view_margin));
            this.autoMargin=args
                         .getBoolean("LIST_VIEW_MARGIN_AUTO", defaultListViewMarginAuto);

        } else {
            // Without arguments only the background flag is set; the other fields keep their
            // inherited values.
            this.listBgVisible = defaultListBgVisible;
        }

    }

    @Override
    public void y() {
        // Leaves edit mode and rebuilds the options menu before the superclass call.
        setEditMode(false);
        ((ActionBarFragmentActivity) n()).invalidateOptionsMenu();

        super.y();
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void a(Menu menu) {
        super.a(menu);
        try {
            // findItem returns null when the menu lacks the item, and the catch covers that case.
            menu.findItem(R.id.menuitem_setting).setVisible(false);
            menu.findItem(R.id.menuitem_help).setVisible(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }



}
