/*
 * Shows a list of PlayItem entries as a paged grid. buildPages splits the items into AppEntryList
 * pages of rows times columns entries, ItemPageAdapter draws each page into a reusable row layout,
 * and TandemLTHorizontalListView scrolls between pages. The page listener set up in d() turns
 * scroll events into an absolute entry position, moves the highlight and the indicator dots, and
 * calls the overridable onPageChanged hook; taps on cells go through onItemChanged. d() must run
 * before showItems, movePage, setSelectionEnabled or the select methods, because it creates
 * listView, indicatorLayout, adapter and handler. A() later recycles the background bitmap and
 * drops those view references.
 */
package com.draratro.evc.app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.a.h;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.BitmapScaler;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ScreenScaleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PagedListFragment extends h implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Log tag passed to Logger when the tutorial HTML cannot be read.
     */
    private static final String TAG = PagedListFragment.class.getName();

    /**
     * Argument of movePage: FORWARD goes through scrollToPreviousPage, and any other value goes
     * through scrollToNextPage.
     */
    public enum PageMoveDirection {
        LT_PAGEMOVE_DIR_FORWARD,
        LT_PAGEMOVE_DIR_BACKWARD;
    }

    /**
     * Passed to PageDynamics when d() installs the scroll dynamics on listView.
     */
    private final float dynamicsFactor = 0.6f;

    /**
     * Row of page dots. d() points it at the landscape or the portrait indicator layout, depending
     * on horizontalLayout, and updateIndicators fills it with one dot per page.
     */
    private LinearLayout indicatorLayout;

    /**
     * Entries per page, used to map page indexes to entry positions. d() recomputes it as rowCount
     * * columnCount, so the default 6 matches the default 3 by 2 grid.
     */
    protected int itemsPerPage = 6;

    TandemLTHorizontalListView listView;

    /**
     * Source list from the last showItems call. While it is null, the page listener returns false
     * and tap handling skips the item lookup.
     */
    ArrayList<PlayItem> items;

    /**
     * Created in d(). postSelectPage and postScrollToPage queue their work on it, so they need d()
     * to have run first.
     */
    private Handler handler;

    protected boolean selectionEnabled = false;

    /**
     * Page and entry counts from the last buildPages call. The page listener uses them to clamp
     * positions and to hide surplus dots.
     */
    private int pageCount = 0;
    private int itemCount = 0;

    /**
     * Page reported by the previous onPageScrolled call. It is compared with the new page to tell
     * a move back from staying on the same page.
     */
    private int lastPage = 0;

    /**
     * Current absolute entry index (page * itemsPerPage + cell). It is shared by showItems, the
     * select methods and the page listener.
     */
    private int position = 0;

    private ImageView backgroundImage = null;

    RelativeLayout emptyLayout = null;

    protected boolean horizontalLayout = false;
    protected int rowCount = 3;
    protected int columnCount = 2;
    protected int listMargin = 0;
    /**
     * Item at the current position, or a blank PlayItem when there are no items. It is refreshed
     * whenever the position changes.
     */
    private PlayItem currentItem;
    protected boolean listBgVisible = true;
    protected boolean autoMargin = false;
    /**
     * Set by d() when the restored selection lies beyond the first page. The next onPageScrolled
     * then keeps the stored position instead of its computed one and clears the flag.
     */
    private boolean pendingRestore = false;
    /**
     * Theme index (0 to 3) whose bitmap is on screen; -1 forces updateBackgroundImage to decode
     * again.
     */
    int themeIndex = -1;
    /**
     * Theme background decoded by updateBackgroundImage. It is recycled whenever it is replaced,
     * and again in A().
     */
    Bitmap backgroundBitmap = null;
    /**
     * Bundle key under which editMode is saved and restored.
     */
    private String saveKey = PagedListFragment.class.getName() + "CONNECT_TAG";
    /**
     * 编辑状态标志
     */
    private boolean editMode = false;

    /**
     * Returns false before the list view exists or after A() has cleared it; otherwise returns
     * whether the list is still moving.
     */
    public boolean isListScrolling() {
        if (listView == null) {
            return false;
        } else {
            return !listView.isIdle();
        }
    }

    /**
     * Adapter whose items are whole pages, each drawn as rows of cells. count holds the number of
     * single entries, not pages, and selectedPosition is an absolute entry index across all pages.
     */
    public class ItemPageAdapter extends PageAdapter<AppEntryList> {
        private int selectedPosition = 0;
        private int count = 0;
        private int rows = 3;
        private int columns = 2;
        private boolean horizontal = false;
        private boolean selectable = false;
        private int id;
        private LayoutInflater inflater;

        public ItemPageAdapter(Context context, int resource, int cols, int rows, boolean horizontal) {
            super(context, resource);
            this.id = resource;
            inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            this.rows = rows;
            this.columns = cols;
            this.horizontal = horizontal;
        }

        /**
         * Drops the list view's own selection before a tapped cell is marked selected.
         */
        private void refreshListView() {
            listView.clearSelection();
        }

        /**
         * Entry count set by setCount. The post methods use it as the upper bound when clamping a
         * position.
         */
        @Override
        public int getItemCount() {
            return count;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public void setSelectionMode(boolean enabled) {
            this.selectable = enabled;
        }

        /**
         * Cells per page; with 3 rows and 2 columns this is 6, the factor that turns a page index
         * plus a cell index into an absolute position.
         */
        @Override
        public int getPageSize() {
            return rows * columns;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int getColumns() {
            return columns;
        }

        @Override
        public int getRows() {
            return rows;
        }

        @Override
        public boolean isHorizontal() {

            return horizontal;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * The holder structure is built only for a new row view. A recycled view keeps its
         * ItemHolderList tag, so for it only the second half runs, rebinding labels, icons,
         * visibility and selection for the requested page.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(id, parent, false);
                LinearLayout llay = (LinearLayout) convertView;
                // In vertical layout the outer layout stacks rows and each inner layout is a row
                // of cells. Horizontal layout swaps both orientations and the roles of rows and
                // columns.
                if (horizontal) {
                    llay.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    llay.setOrientation(LinearLayout.VERTICAL);
                }
                llay.setBackgroundResource(0);
                ItemHolderList listHolder = new ItemHolderList();
                // Number of inner layouts, and of cells in each, that are actually used. For
                // example, 2 columns and 3 rows in horizontal mode use 2 inner layouts of 3 cells.
                int llayCount = rows;
                int cLayCount = columns;
                if (horizontal) {
                    llayCount = columns;
                    cLayCount = rows;
                }
                for (int i = 0; i < llay.getChildCount(); i++) {
                    LinearLayout lay = (LinearLayout) llay.getChildAt(i);
                    if (horizontal) {
                        lay.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        lay.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    // Inner layouts beyond the configured count are hidden and get no holders, so
                    // the holder list holds only usable cells, in layout order.
                    if (llayCount - 1 < i) {
                        lay.setVisibility(LinearLayout.GONE);
                    } else {
                        lay.setBackgroundResource(0);
                        for (int j = 0; j < lay.getChildCount(); j++) {
                            ItemHolder h = new ItemHolder();
                            RelativeLayout rlay = (RelativeLayout) lay.getChildAt(j);
                            // Spare cells inside a used inner layout are likewise hidden and never
                            // registered.
                            if (cLayCount - 1 < j) {
                                rlay.setVisibility(RelativeLayout.GONE);
                            } else {
                                h.container = rlay;
                                h.label = (TextView) rlay.findViewById(R.id.pen_applist_label);
                                h.icon = (ImageView) rlay.findViewById(R.id.pen_applist_icon);
                                rlay.setTag(h);
                                // A tap clears the list selection and calls onPageChanged only
                                // when the tapped entry differs from the stored one. It then
                                // stores the new absolute position, marks the cell and reports the
                                // item through onItemChanged.
                                rlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        refreshListView();

                                        // The holder's position is rewritten in the binding pass
                                        // below, so it names the entry this cell currently shows.
                                        int pos = ((ItemHolder) view.getTag()).position;
                                        if (selectedPosition != pos) {
                                            onPageChanged(pos);
                                        }
                                        selectedPosition = pos;

                                        if (items != null) {

                                            if (items.size() > 0) {
                                                currentItem = items.get(selectedPosition);
                                            } else {
                                                // 空のアイテムをセット
                                                currentItem = new PlayItem();
                                                currentItem.setValues("", null, 12, false);
                                            }
                                            view.setSelected(true);
                                            onItemChanged(selectedPosition, items.get(selectedPosition));
                                        }

                                    }
                                });
                                // Long presses are handled only when the list view allows long
                                // clicks. They move the stored selection like a tap, but do not
                                // mark the cell or call onItemChanged, and returning true consumes
                                // the event.
                                if (parent.isLongClickable()) {
                                    rlay.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            int pos = ((ItemHolder) view.getTag()).position;
                                            if (selectedPosition != pos) {
                                                onPageChanged(pos);
                                            }
                                            selectedPosition = pos;
                                            return true;
                                        }
                                    });
                                }
                                listHolder.addHolder(h);
                            }
                        }
                    }
                }
                llay.setTag(listHolder);
            }
            LinearLayout llay = (LinearLayout) convertView;
            AppEntryList item = getItem(position);
            int count = item.getCount();
            ItemHolderList list = (ItemHolderList) llay.getTag();

            // Cells past the page's entry count become INVISIBLE rather than GONE, so a short last
            // page keeps the grid shape. For example, a 6-cell page with one entry shows cell 0
            // and hides cells 1 to 5.
            for (int k = 0; k < list.size(); k++) {
                ItemHolder holder = list.getHolder(k);

                if (k > count - 1) {
                    holder.container.setVisibility(RelativeLayout.INVISIBLE);
                } else {
                    if (item.getItem(k).isEnabled()) {
                        holder.container.setBackgroundResource(R.drawable.lt_button_pressed);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.lt_button_pressed);
                    }
                    holder.container.setVisibility(RelativeLayout.VISIBLE);
                    holder.label.setText(item.getItem(k).getLabel());
                    holder.icon.setImageDrawable(item.getItem(k).getIcon());
                    // Absolute entry index: page 2 of 6-cell pages, cell 1, gives 13.
                    holder.position = (getPageSize() * position) + k;
                    // The highlight is reset first, so a recycled cell does not keep the selection
                    // of another page. It is set again only when selection mode is on and this
                    // cell holds the selected entry.
                    holder.container.setSelected(false);
                    if (selectable) {
                        if (selectedPosition == holder.position) {

                            holder.container.setSelected(true);
                        } else {

                            holder.container.setSelected(false);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Views of one grid cell plus the absolute entry it shows. It is stored as the cell's tag so
     * the click handlers can read it.
     */
    private static class ItemHolder {
        TextView label;
        ImageView icon;
        RelativeLayout container;
        int position;
    }

    /**
     * Cell holders of one page view in layout order, stored as the page view's tag, so index k
     * matches entry k of the page.
     */
    private static class ItemHolderList {
        ArrayList<ItemHolder> holders = new ArrayList<ItemHolder>();

        public ItemHolderList() {
        }

        public int size() {
            return holders.size();
        }

        public ItemHolder getHolder(int index) {
            return holders.get(index);
        }

        public void addHolder(ItemHolder holder) {
            holders.add(holder);
        }
    }

    /**
     * ScrollPhysics subclass that d() hands to the list view.
     */
    class PageDynamics extends ScrollPhysics {
        public PageDynamics(float dynamicsFactor) {
        }
    }

    /**
     * Replaced by each buildPages call and created empty in d(). The select methods,
     * setSelectionEnabled and e() all read it.
     */
    ItemPageAdapter adapter;

    /**
     * Splits items into pages of columns * rows entries, rounding the page count up: 13 items on
     * 6-cell pages give 13 / 6 = 2 full pages plus one more for the remainder, and that third page
     * holds a single entry. An empty list gives zero pages and zero counts. Each entry copies the
     * label and enabled flag, and the icon passes through mutate().
     */
    private void buildPages(ArrayList<PlayItem> items, int columns, int rows) {
        adapter = new ItemPageAdapter(n().getApplicationContext(), R.layout.pen_connect_listview_row, columns,
                        rows, horizontalLayout);

        int pageSize = columns * rows;
        int pages = items.size() / pageSize;

        if (items.size() % pageSize > 0) {
            pages++;
        }
        for (int page = 0; page < pages; page++) {
            AppEntryList page_aentry = new AppEntryList();

            for (int itemno = 0; itemno < pageSize; itemno++) {
                int pageoffset = (page * pageSize) + itemno;
                if (pageoffset >= items.size()) {
                    break;
                }
                PlayItem item = items.get(pageoffset);
                page_aentry.addItem(new AppEntry(item.getIcon().mutate(), item.getLabel(), item.isEnabled()));
            }
            adapter.add(page_aentry);
        }
        // The selection restarts at entry 0, and the counts and items reference are replaced
        // together, so the page listener and the select methods see the new list.
        adapter.setSelectedPosition(0);
        adapter.setCount(items.size());
        itemCount = items.size();
        pageCount = adapter.getCount();
        this.items = items;
    }

    /**
     * Takes the list view's next-page target and only reports a position through onPageChanged; an
     * index of -1 means there is no target, and then nothing happens. With 6 entries per page,
     * target index 2 gives entry 12, clamped to the last entry on a short list; mode 3 gives entry
     * 0.
     */
    private void scrollToPreviousPage() {
        TandemLTHorizontalListView.PageTarget target = listView.getNextPageTarget();
        if (target.index != -1) {
            int pos;
            if (target.mode == 3) {
                pos = 0;
            } else {
                pos = target.index * itemsPerPage;
            }

            if (pos >= items.size()) {
                pos = items.size() - 1;
            }
            onPageChanged(pos);
        }
    }

    /**
     * Uses the previous-page target and reports that page's last entry: index 1 with 6 per page
     * gives 6 + 5 = 11, and mode 3 gives the list's last entry. The clamp keeps a short final page
     * in range, so 11 becomes 8 when there are 9 items.
     */
    private void scrollToNextPage() {
        TandemLTHorizontalListView.PageTarget target = listView.getPreviousPageTarget();
        if (target.index != -1) {
            int pos;
            if (target.mode == 3) {
                pos = items.size() - 1;
            } else {
                pos = (target.index * itemsPerPage) + (itemsPerPage - 1);
            }

            if (pos >= items.size()) {
                pos = items.size() - 1;
            }
            onPageChanged(pos);
        }
    }

    /**
     * Removes every dot first, so the count check below adds one freshly inflated dot per page,
     * each sized to the indicator dimension. With zero pages the row stays empty. The margin goes
     * to the right of each dot in horizontal layout and below it otherwise.
     */
    private void updateIndicators(int pages) {
        indicatorLayout.removeAllViews();

        final int indW = o().getDimensionPixelSize(R.dimen.pen_launcher_list_indicator_size);
        final int indS = o().getDimensionPixelSize(R.dimen.pen_launcher_list_indicator_margin);
        if (indicatorLayout.getChildCount() < pages) {
            int addCount = pages - indicatorLayout.getChildCount();
            LayoutInflater inflater = n().getLayoutInflater();
            for (int i = 0; i < addCount; i++) {
                ImageView view = (ImageView) inflater.inflate(R.layout.pen_page_indicator_image, null);
                ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(indW, indW);

                view.setImageResource(R.drawable.lt_indicator_ng);
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                indicatorLayout.addView(view, mp);
            }
        }

        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View view = indicatorLayout.getChildAt(i);
            if (i >= pages) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView view = (ImageView) indicatorLayout.getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (horizontalLayout) {
                p.setMargins(0, 0, indS, 0);
            } else {
                p.setMargins(0, 0, 0, indS);
            }
            view.setLayoutParams(p);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Runnable that only carries a position; the post methods subclass it anonymously and supply
     * run().
     */
    private class PageTask implements Runnable {
        int position;

        public PageTask(int position) {
            this.position = position;
        }

        @Override
        public void run()
        {
        }
    }

    /**
     * Queues a selection on the handler, clamping positions above the entry count down and
     * negative positions up to 0. Only the first run after creation jumps without animation; later
     * runs scroll smoothly because firstSelect is cleared each time. A NullPointerException, for
     * example when A() has already cleared listView, is printed and ignored.
     */
    private void postSelectPage(int position) {
        handler.post(new PageTask(position) {
            @Override
            public void run()
            {
                try {
                    int pos;
                    if (position >= adapter.getItemCount()) {
                        pos = adapter.getItemCount() - 1;
                    } else if (position < 0) {
                        pos = 0;
                    } else {
                        pos = position;
                    }
                    adapter.setSelectedPosition(pos);
                    if (firstSelect) {
                        listView.jumpToItem(pos);
                    } else {
                        listView.smoothScrollToItem(pos);
                    }
                    firstSelect = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same clamping as postSelectPage, but it always jumps straight to the entry and leaves
     * firstSelect untouched.
     */
    private void postScrollToPage(int position) {
        handler.post(new PageTask(position) {
            @Override
            public void run()
            {
                try {
                    int pos = position;
                    if (pos >= adapter.getItemCount()) {
                        pos = adapter.getItemCount() - 1;
                    } else if (pos < 0) {
                        pos = 0;
                    }
                    adapter.setSelectedPosition(pos);
                    listView.jumpToItem(pos);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The bitmap is detached from its ImageView before it is recycled, and themeIndex is reset so
     * a later updateBackgroundImage decodes again. The list view loses its adapter and page
     * listener before the reference is dropped, after which isListScrolling returns false.
     */
    @Override
    public void A() {
        if (backgroundBitmap != null) {
            themeIndex = -1;
            backgroundImage.setImageDrawable(null);
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        backgroundImage = null;
        emptyLayout = null;
        indicatorLayout = null;

        if (listView != null) {
            listView.setAdapter(null);
            listView.setPageChangeListener(null);
            b(listView);
            listView = null;
        }

        super.A();
    }

    /**
     * Inflates the list layout without attaching it to container.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pen_list_fragment, container, false);
        return view;
    }

    /**
     * Hook that receives the tapped entry's absolute position and its item; empty here, for
     * subclasses to override.
     */
    public void onItemChanged(int position, PlayItem item) {
    }

    /**
     * Hook that receives an absolute entry position, not a page index. It is called when the
     * selection moves by tap, long press, page scroll or movePage.
     */
    public void onPageChanged(int page) {
    }

    /**
     * Applies the argument bundle over the orientation defaults set in d(). Missing grid keys keep
     * those defaults, a missing background flag means visible, and a missing margin falls back to
     * the list margin dimension. d() calls it before computing itemsPerPage, so argument grid
     * sizes take effect.
     */
    protected void readArguments() {
        Bundle bundle = k();
        if (bundle != null) {
            rowCount = bundle.getInt("PAGE_LISTVIEW_LINE__NUM", rowCount);
            columnCount = bundle.getInt("PAGE_LISTVIEW_LINE_ITEM_NUM", columnCount);
            listBgVisible = bundle.getBoolean("LIST_BG_VISIBLE", true);
            horizontalLayout = bundle.getBoolean("LIST_SCROLL_H", false);
            listMargin = bundle.getInt("LIST_VIEW_MARGIN", o().getDimensionPixelSize(R.dimen.pen_launcher_list_margin));
            autoMargin = bundle.getBoolean("LIST_VIEW_MARGIN_AUTO", false);
        }
    }

    /**
     * With no saved state, getBoolean on the null bundle throws NullPointerException, which is
     * caught so editMode defaults to false.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // this fragment adds custom items to the menu
        e(true);

        // editModeの復元
        try {
            editMode = savedInstanceState.getBoolean(saveKey, false);
        } catch (NullPointerException e) {
            editMode = false;
        }
    }

    /**
     * Copy is enabled only in edit mode; play also needs the current play source type to be an
     * allowed one. Each block catches NullPointerException on its own, so a menu lacking one of
     * these items still updates the other.
     */
    @Override
    public void a(Menu m) {
        try {
            if (editMode == false) {
                m.findItem(R.id.menu_copy).setEnabled(false);
            } else {
                m.findItem(R.id.menu_copy).setEnabled(true);
            }
        } catch (NullPointerException e) {
        }

        try {
            if (editMode == false) {
                m.findItem(R.id.menu_play).setEnabled(false);
            } else {
                if (isPlaySourceAllowed()) {
                    m.findItem(R.id.menu_play).setEnabled(true);
                } else {
                    m.findItem(R.id.menu_play).setEnabled(false);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Does not scroll the list itself; both helpers only compute a target entry and pass it to
     * onPageChanged.
     */
    public void movePage(PageMoveDirection direction) {
        if (direction == PageMoveDirection.LT_PAGEMOVE_DIR_FORWARD) {
            scrollToPreviousPage();
        } else {
            scrollToNextPage();
        }
    }

    /**
     * Rebuilds the pages, installs the adapter with the given entry selected and draws one dot per
     * page. The highlighted dot is the page that holds the position: entry 8 at 6 per page lands
     * on dot 1, and an index past the last dot falls back to dot 0. Needs d() to have run first,
     * because listView and indicatorLayout come from there.
     */
    public void showItems(ArrayList<PlayItem> items, int position) {
        buildPages(items, columnCount, rowCount);
        this.position = position;
        adapter.setSelectedPosition(position);
        listView.setAdapterAndSelect(adapter, position);

        updateIndicators(pageCount);
        int pos = position / itemsPerPage;
        if (pos >= indicatorLayout.getChildCount()) {
            pos = 0;
        }
        // With an empty list there are no dots, getChildAt returns null and nothing is selected.
        View indicator = indicatorLayout.getChildAt(pos);
        if (indicator != null) {
            indicator.setSelected(true);
        }

        listView.setFocusable(true);
        listView.setSelected(false);
    }

    /**
     * リスト編集モードを設定します
     *
     * @param flag 設定値
     */
    public void setEditMode(boolean flag) {
        // The menu is invalidated only when the flag actually changes, so repeated calls with the
        // same value do nothing.
        if (editMode != flag) {
            editMode = flag;
            ((ActionBarFragmentActivity) n()).invalidateOptionsMenu();
        }
    }

    /**
     * Allows play only for the listed source type codes. The fallback 15 from getPlaySourceType is
     * not among them, so an unknown source keeps play disabled.
     */
    protected boolean isPlaySourceAllowed() {
        int source = getPlaySourceType();
        boolean allow = false;
        switch (source) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 16:
            case 17:
            case 18:
            case 19:
                allow = true;
                break;
            default:
                break;
        }
        return allow;
    }

    public void onPageStateChanged() {
    }

    /**
     * Dereferences adapter, so it must come after d() or showItems.
     */
    protected void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        adapter.setSelectionMode(enabled);
    }

    /**
     * Maps the stored theme preference to an index from 0 to 3, where any unrecognised value takes
     * 3. The bitmap is rebuilt only once the image view has a non-zero size, which is why
     * onGlobalLayout keeps calling this, and only when the theme differs from the one shown.
     */
    protected void updateBackgroundImage() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(n().getApplicationContext());

        //@formatter:off
        String themeValue =
                pref.getString(b(R.string.settings_theme_key),
                               b(R.string.settings_theme_default_value));
        int theme;
        if (themeValue.equals(b(R.string.settings_theme_note))) {
            theme = 0;
        } else if (themeValue.equals(b(R.string.settings_theme_linen))) {
            theme = 1;
        } else if (themeValue.equals(b(R.string.settings_theme_whiteboard))) {
            theme = 2;
        } else {
            theme = 3;
        }
        //@formatter:on

        if (backgroundImage.getWidth() > 0 && backgroundImage.getHeight() > 0 && themeIndex != theme) {
            // The old bitmap is detached from the view and then recycled. Both steps swallow
            // NullPointerException, so the first decode, with no previous bitmap, still goes
            // through.
            try {
                backgroundImage.setImageDrawable(null);
            } catch (NullPointerException e) {

            }

            try {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            } catch (NullPointerException e) {

            }

            TypedArray list = o().obtainTypedArray(R.array.settings_theme_drawable);

            // Picks the theme's drawable from the array, falling back to the white background when
            // the array has no id at that index. The id goes to BitmapScaler together with the
            // image view.
            int resid = list.getResourceId(theme, R.drawable.white_background);

            backgroundBitmap = BitmapScaler.decodeScaledBitmap(n().getApplicationContext(), backgroundImage, resid);
            backgroundImage.setImageBitmap(backgroundBitmap);

            // The TypedArray is recycled only after the resource id has been read from it.
            list.recycle();
            themeIndex = theme;
        }
    }

    /**
     * Registering a null receiver returns the current sticky broadcast for the play source action
     * without subscribing to it. When none exists the intent is null, getIntExtra throws, and the
     * caught exception leaves the default in place.
     */
    protected int getPlaySourceType() {
        int result = 15; // 不明な場合、再生不可能とする。
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.draratro.evc.app.launcher.playsourcechange");
            Intent intent = n().registerReceiver(null, filter);
            result = intent.getIntExtra("com.draratro.evc.app.launcher.playsourcetype", 15);
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Sets up the view state in a fixed order: grid size from orientation, then argument
     * overrides, margins, indicators, empty view, page listener, adapter and saved-state restore.
     * Landscape uses 3 columns by 2 rows and portrait 3 rows by 2 columns, both 6 per page.
     * horizontalLayout is reset to false before readArguments, so only an argument can turn it on.
     */
    @SuppressLint("NewApi")
    @Override
    public void d(Bundle savedInstanceState) {
        View view = x();
        Resources res = o();
        Configuration config = res.getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 3;
            rowCount = 2;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rowCount = 3;
            columnCount = 2;
        }

        horizontalLayout = false;
        listMargin = o().getDimensionPixelSize(R.dimen.pen_launcher_list_margin);

        readArguments();
        itemsPerPage = rowCount * columnCount; // fixed number of items per page;

        selectionEnabled = false;

        backgroundImage = (ImageView) view.findViewById(R.id.image_view);

        if (!listBgVisible) {
            backgroundImage.setVisibility(View.GONE);
        }

        emptyLayout = (RelativeLayout) view.findViewById(R.id.view_list_empty);

        listView = (TandemLTHorizontalListView) view.findViewById(R.id.viewlist);
        ViewGroup.MarginLayoutParams mp =
                (ViewGroup.MarginLayoutParams) listView.getLayoutParams();

        if (mp == null) {
            mp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Splits the screen height into thirds to centre fewer than three rows: on a 1920 pixel
        // screen with 2 rows, mg is 640 and each margin is 640 * 1 / 2 = 320. If rows would end up
        // shorter than 140 dp, the margin is recomputed to centre rows of exactly that height. For
        // example, height 800 at density 2 needs 840 pixels for 3 rows, giving a margin of -20,
        // which is clamped to 0.
        if (autoMargin) {
            int height;
            // Display.getSize exists from API 13; older versions read getHeight instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                n().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                height = size.y;
            } else {
                height = n().getWindow().getWindowManager().getDefaultDisplay().getHeight();
            }
            DisplayMetrics dm = new DisplayMetrics();
            n().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 140 dp converted to pixels, rounded to the nearest pixel.
            int listHeight = (int) (140 * dm.density + 0.5f);

            int mg = height / 3;
            int margin = (mg * (3 - rowCount)) / 2;

            if ((height - (margin * 2)) / rowCount < listHeight) {
                margin = (height - (rowCount * listHeight)) / 2;
                if (margin < 0) {
                    margin = 0;
                }
            }
            mp.setMargins(0, margin, 0, margin);
        } else {
            // Fixed margins go on the axis across the scroll direction: top and bottom for
            // horizontal layout, left and right otherwise.
            if (horizontalLayout) {
                mp.setMargins(0, listMargin, 0, listMargin);
            } else {
                mp.setMargins(listMargin, 0, listMargin, 0);
            }
        }
        listView.setLayoutParams(mp);

        // Without the list background, the empty layout gets a translucent colour; with it, both
        // layouts drop their own background.
        if (!listBgVisible) {
            emptyLayout.setBackgroundColor(o().getColor(R.color.pen_launcher_main_background_color_trans));
        } else {
            emptyLayout.setBackgroundResource(0);
            listView.setBackgroundResource(0);
        }

        // Only the dot row that matches the layout direction is shown; the other is INVISIBLE, so
        // it still takes up its space.
        if (horizontalLayout) {
            indicatorLayout = (LinearLayout) view.findViewById(R.id.palistIndicatorLandscape);
            indicatorLayout.setVisibility(LinearLayout.VISIBLE);
            LinearLayout infoLightLayout = (LinearLayout) view.findViewById(R.id.palistIndicator);
            infoLightLayout.setVisibility(LinearLayout.INVISIBLE);
        } else {
            indicatorLayout = (LinearLayout) view.findViewById(R.id.palistIndicator);
            indicatorLayout.setVisibility(LinearLayout.VISIBLE);
            LinearLayout indicatorLandscapeLayout = (LinearLayout) view.findViewById(R.id.palistIndicatorLandscape);
            indicatorLandscapeLayout.setVisibility(LinearLayout.INVISIBLE);
        }

        // set up empty view webview; a plain layout is used when the empty view is no WebView
        View v = view.findViewById(android.R.id.empty);
        try {
            WebView webView = (WebView) v;

            // View.setLayerType is available from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Initial scale in percent: density times screen scale times 100, so density 2 and
            // scale 1 give 200.
            webView.setInitialScale((int) (res.getDisplayMetrics().density
                            * ScreenScaleUtils.getScreenScale(n()) * 100));
            webView.setBackgroundColor(0);

            // The raw HTML is read into a buffer of available() bytes and loaded with a base URL
            // under the raw resources, so relative references resolve there. A read or lookup
            // failure is only logged.
            try (InputStream helpFile = o().openRawResource(R.raw.tandem_tutorial);) {
                byte[] artist_file_buffer = new byte[helpFile.available()];
                helpFile.read(artist_file_buffer);
                String artist_html_source = new String(artist_file_buffer);
                webView.loadDataWithBaseURL("file:///android_res/raw/", artist_html_source, "text/html", "UTF-8",
                                null);
            } catch (IOException | Resources.NotFoundException e) {
                Logger.warn(TAG, "Failed to load file");
            }

            webView.setVisibility(View.GONE);
            webView.setVerticalScrollbarOverlay(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setDrawingCacheEnabled(true);
            // View.setAlpha is missing before API 11, so NoSuchMethodError is caught and the web
            // view stays opaque there.
            try {
                webView.setAlpha(0.8f);
            } catch (NoSuchMethodError e) {
            }
            listView.setEmptyView(webView);
        } catch (ClassCastException e) {
            // A missing empty view ends in the NullPointerException catch below, which leaves the
            // list with no empty view.
            RelativeLayout emptyLayout = (RelativeLayout) v;
            emptyLayout.setVisibility(RelativeLayout.GONE);
            listView.setEmptyView(emptyLayout);
        } catch (NullPointerException e) {
        }

        // A Handler created this way binds to the current thread's looper, so posted page tasks
        // run on this thread.
        handler = new Handler();

        // implement lt listview interfaces
        listView.setPageChangeListener(new TandemLTHorizontalListView.PageChangeListener() {
            // Highlights the dot of the selected page, hides dots at or beyond pageCount, and
            // always returns true.
            @Override
            public boolean onPageSelected(int page) {

                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    View view = indicatorLayout.getChildAt(i);
                    if (i >= pageCount) {
                        view.setVisibility(View.GONE);
                    } else if (page == i) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
                indicatorLayout.invalidate();
                return true;
            }

            // Starts from the page's first entry, itemsPerPage * page. Moving to a lower page
            // picks that page's last entry instead, in modes 0, 3 and the default; mode 2 always
            // picks the last entry; staying on lastPage keeps the stored position. Mode 3 wrapping
            // from page 0 to the final page gives the list's last entry, and mode 4 keeps the
            // stored position. For example, 6 per page with lastPage 3 and page 2 in mode 0 gives
            // 12 + 5 = 17.
            @Override
            public boolean onPageScrolled(int page, int mode) {
                boolean result = false;
                if (items != null) {
                    int position = itemsPerPage * page;
                    switch (mode) {
                        case 0:
                            if (page < lastPage) {
                                position += (rowCount * columnCount) - 1;
                            }
                            if (lastPage == page) {
                                position = PagedListFragment.this.position;
                            }
                            break;
                        case 1:
                            if (lastPage == page) {
                                position = PagedListFragment.this.position;
                            }
                            break;
                        case 2:
                            position += (rowCount * columnCount) - 1;
                            if (lastPage == page) {
                                position = PagedListFragment.this.position;
                            }
                            break;
                        case 3:
                            if (page == 0 && lastPage == pageCount - 1) {
                                if (pageCount > 1) {
                                    position = 0;
                                }
                            } else if (page == pageCount - 1 && lastPage == 0) {
                                if (pageCount > 1) {
                                    position = itemCount - 1;
                                }
                            } else if (page < lastPage) {
                                position += (rowCount * columnCount) - 1;
                            }
                            break;
                        case 4:
                            position = PagedListFragment.this.position;
                            break;
                        default:
                            if (page < lastPage) {
                                position += (rowCount * columnCount) - 1;
                            }
                            if (lastPage == page) {
                                position = PagedListFragment.this.position;
                            }
                            break;
                    }

                    // Clamp for a short final page: with 15 items, the 17 above becomes 14.
                    if (position >= itemCount) {
                        position = itemCount - 1;
                    }

                    // A restore pending from d() overrides whatever was computed above, exactly
                    // once.
                    if (pendingRestore) {
                        position = PagedListFragment.this.position;
                        pendingRestore = false;
                    }

                    // Modes 0 and 4 only refresh the highlight; every other mode also stores the
                    // new position and reports it through onPageChanged.
                    if (mode == 4 || mode == 0) {
                        if (selectionEnabled) {
                            listView.updateSelection(position);
                        } else {
                            listView.clearSelection();
                        }
                    } else {
                        PagedListFragment.this.position = position;
                        if (selectionEnabled) {
                            listView.updateSelection(position);
                        } else {
                            listView.clearSelection();
                        }
                        onPageChanged(PagedListFragment.this.position);
                    }

                    // currentItem follows the stored position, which in modes 0 and 4 may differ
                    // from the value computed above.
                    if (items.size() > 0) {
                        currentItem = items.get(PagedListFragment.this.position);
                    } else {
                        // 空のアイテムをセット
                        currentItem = new PlayItem();
                        currentItem.setValues("", null, 12, false);
                    }

                    // Recorded after use, so the next call compares against this page.
                    lastPage = page;
                    result = true;
                }
                return result;
            }
        });

        listView.setDynamics(new PageDynamics(dynamicsFactor));

        // An empty adapter is created here so e() and the select methods have one before showItems
        // runs. With pageCount 0 the dot row stays empty.
        adapter = new ItemPageAdapter(n().getApplicationContext(), R.layout.pen_connect_listview_row, columnCount, rowCount,
                        horizontalLayout);

        pageCount = 0;
        lastPage = 0;

        updateIndicators(pageCount);

        // Saved pages are put back without the PlayItem list, so items stays null and the page
        // listener does nothing until showItems is called.
        if (savedInstanceState != null) {
            Parcelable[] saveitem = savedInstanceState.getParcelableArray("SAVE_LISTITEM");
            if (saveitem != null) {
                try {
                    // If the saved array cannot be cast, the whole restore is skipped.
                    AppEntryList[] arrayout = (AppEntryList[]) saveitem;
                    for (AppEntryList ae : arrayout) {
                        adapter.add(ae);
                    }
                    int savePos = savedInstanceState.getInt("SAVE_LISTITEM_POS", 0);
                    // A saved selection beyond the first page, such as entry 7 at 6 per page, sets
                    // pendingRestore, so the first page event keeps that entry.
                    if (savePos >= (columnCount * rowCount)) {
                        pendingRestore = true;
                    }
                    listView.setAdapterAndSelect(adapter, savePos);
                } catch (ClassCastException e) {
                }
            }
        }
        // 空アイテムが選択された状態を生成し、デフォルトとする
        currentItem = new PlayItem();
        currentItem.setValues("", null, 12, false);

        // editModeの復元
        try {
            // Same NullPointerException fallback as a(Bundle) when there is no saved state.
            editMode = savedInstanceState.getBoolean(saveKey, false);
        } catch (NullPointerException e) {
            editMode = false;
        }

        a(listView);

        super.d(savedInstanceState);
    }

    /**
     * Saves edit mode, then every page of the adapter and the selected entry, under the keys d()
     * reads back. The PlayItem list itself is not saved.
     */
    @Override
    public void e(Bundle outState) {
        // editModeの退避
        outState.putBoolean(saveKey, editMode);

        if (adapter != null) {
            AppEntryList[] list = new AppEntryList[adapter.getCount()];
            for (int i = 0; i < adapter.getCount(); i++) {
                list[i] = adapter.getItem(i);
            }

            outState.putParcelableArray("SAVE_LISTITEM", list);
            outState.putInt("SAVE_LISTITEM_POS", adapter.getSelectedPosition());
        }
        super.e(outState);
    }

    /**
     * Sets position and currentItem right away and leaves the scroll to the handler, where it
     * jumps without animation. An index outside items makes items.get throw
     * IndexOutOfBoundsException before anything is posted.
     */
    public void selectPosition(int position) {
        this.position = position;
        if (items != null && items.size() > 0) {
            currentItem = items.get(this.position);
        } else {
            currentItem = new PlayItem();
            currentItem.setValues("", null, 12, false);
        }
        postScrollToPage(position);
    }

    /**
     * Cleared by the first postSelectPage task, so only that first selection jumps and later ones
     * animate.
     */
    boolean firstSelect = true;

    /**
     * Like selectPosition, but it goes through postSelectPage. An out-of-range index is swallowed,
     * leaving position updated and nothing posted.
     */
    public void selectPositionImmediate(int position) {
        try {
            this.position = position;
            if (items != null && items.size() > 0) {
                currentItem = items.get(this.position);
            } else {
                currentItem = new PlayItem();
                currentItem.setValues("", null, 12, false);
            }
            postSelectPage(position);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * Called on each global layout of the background image's tree while registered.
     * updateBackgroundImage returns without work unless the view has a size and the theme changed.
     */
    @Override
    public void onGlobalLayout() {
        updateBackgroundImage();
    }

    /**
     * Registers the layout listener on the background image, then requests that the options menu
     * be invalidated. z() removes the same listener, so the two calls must stay paired.
     */
    @Override
    public void y() {
        super.y();
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ((ActionBarFragmentActivity) n()).invalidateOptionsMenu();
    }

    /**
     * The listener added in y() is removed before the superclass call.
     */
    @Override
    public void z() {
        backgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.z();
    }
}
