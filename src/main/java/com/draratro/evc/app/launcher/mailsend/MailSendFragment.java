/*
 * Shows a list of mail addresses with one-based numbers, a column of focus indicator dots and two
 * buttons, and tracks which of them holds the highlight under D-pad keys, touch and scrolling. The
 * addresses come from a string list in a bundle and are cut down to at most 160 bytes before they
 * go into the adapter. The fields focusIndex and selectedPosition are shared by every path:
 * handleKey, the click and focus listeners, the scroll listener and the saved-state hooks all read
 * and rewrite them. Programmatic scrolls set the scrolling flag first, so the scroll listener only
 * keeps the current highlight; scrolls started by the user move the selection to follow the
 * visible rows. Focus changes and activations are reported through FocusCallback and
 * SelectionCallback, which are taken from the activity.
 */
package com.draratro.evc.app.launcher.mailsend;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.h;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;

/**
 * Keeps a separate highlight model instead of relying on list focus: rows, buttons and indicator
 * dots are switched with setSelected by hand, and every path that moves the highlight clears the
 * other candidates first, so only one thing looks selected at a time.
 */
public class MailSendFragment extends h {
    private static final String TAG = MailSendFragment.class.getSimpleName();

    /**
     * Deferred scroll that is posted to the list, so it runs after the current row highlight and
     * selection have been applied.
     */
    class ScrollToPositionRunnable implements java.lang.Runnable {

        private int targetPosition = 0;
        private int targetOffset = 0;
        public ScrollToPositionRunnable(int pos, int offset) {
            this.targetPosition = pos;
            this.targetOffset = offset;
        }

        /**
         * Calls setSelectionNoPosChange before the smooth scroll, so the target row is marked
         * whether or not the animation later moves it.
         */
        public void run() {
            listView.setSelectionNoPosChange(targetPosition);
            // smoothScrollToPositionFromTop exists only from API level 11; the older call just
            // brings the row into view and ignores targetOffset.
            if (Build.VERSION.SDK_INT >= 11 ) {
                listView.smoothScrollToPositionFromTop(targetPosition, targetOffset);
            }
            else {
                listView.smoothScrollToPosition(targetPosition);
            }
        }
    }

    /**
     * Both callbacks are cast from the activity and stay null if it does not implement them.
     */
    private FocusCallback focusCallback;
    private SelectionCallback selectionCallback;
    // -1: first button, -2: second button, otherwise the focused list position
    private int focusIndex = 0;
    /**
     * Last list row that held the highlight; it is kept while a button has focus, so moving back
     * up into the list returns to the same row.
     */
    private int selectedPosition = 0;
    private LinearLayout indicatorContainer;
    SelectionListView listView;
    ArrayList<String> mailAddresses;
    Button firstButton;
    Button secondButton;
    ItemAdapter itemAdapter;
    /**
     * -1 means no onScroll call has been seen yet, so the first call only records a baseline and
     * sets no direction.
     */
    private int lastFirstVisible = -1;
    /**
     * Top pixel of the first visible row at the previous onScroll call; the first call overwrites
     * the starting value before any comparison uses it.
     */
    private int lastFirstOffset = 0x00010000;
    /**
     * 1 when the content moves towards later rows, -1 towards earlier rows, 0 before the first
     * movement is measured.
     */
    private int  scrollDirection = 0;
    Instrumentation instrumentation = new Instrumentation();
    /**
     * Set true just before each key- or restore-driven scroll and reset to false when the list
     * goes idle, so onScroll can tell these scrolls apart from finger scrolling.
     */
    private Boolean scrolling  = false;

    /**
     * One row model: the text, possibly shortened, and whether it was shortened, which shows the
     * truncation marker.
     */
    class ListItem {
        String text;
        boolean truncated = false;
    }

    /**
     * Turns the short pressed look from an Enter press into the selected look about 100 ms later;
     * nothing happens if something else has already cleared the press.
     */
    class PressResetRunnable implements java.lang.Runnable {
        View view;

        PressResetRunnable(View view) {
            this.view = view;
        }

        public void run() {
            // A view that is no longer pressed is left alone, so a highlight change made in the
            // meantime is not overwritten.
            if (view.isPressed()) {
                view.setPressed(false);
                view.setSelected(true);
            }
        }
    }

    /**
     * Binds ListItem rows to the mail_send_item layout and sends row taps to selectView.
     */
    public class ItemAdapter extends ArrayAdapter<ListItem> {
        private int layoutResource;

        public ItemAdapter(Context context, int resource) {

            super(context, resource);

            layoutResource = resource;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The click listener is attached only when a row is inflated; recycled rows keep it.
            if (view == null) {
                LayoutInflater inflater = n().getLayoutInflater();

                view = inflater.inflate(R.layout.mail_send_item, parent, false);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is looked up from the view at click time rather than
                        // captured, because a recycled row can show a different position than when
                        // the listener was set.
                        int pos = listView.getPositionForView(v);
                        selectView(v, pos);
                    }
                });
            }

            ListItem item = getItem(position);

            TextView number = (TextView) view.findViewById(R.id.indexText);
            TextView address = (TextView) view.findViewById(R.id.addressText);
            LinearLayout truncate = (LinearLayout) view.findViewById(R.id.truncatedLayout);

            // GONE rather than INVISIBLE, so rows that were not shortened take no space for the
            // marker.
            if (item.truncated) {
                truncate.setVisibility(View.VISIBLE);
            } else {
                truncate.setVisibility(View.GONE);
            }
            // Numbers shown to the user are one-based: position 0 displays "1".
            number.setText(Integer.toString(position + 1));
            address.setText(item.text);
            return view;
        }
    }

    /**
     * onButtonFocused receives 1 for the first button and 0 for the second; onItemFocused receives
     * a zero-based row position.
     */
    interface FocusCallback {
        void onButtonFocused(int i);
        void onItemFocused(int position);

    }

    /**
     * onButtonClicked uses the same 1 and 0 button codes; onItemSelected gets clickFlag true for a
     * touch tap and false for an Enter key press.
     */
    interface SelectionCallback {
        void onButtonClicked(int i);
        void onItemSelected(int position, boolean clickFlag);
    }

    /**
     * Touch path for a row: makes the tapped row both the selected and the focused one, removes
     * the highlight from all other visible rows and both buttons, then reports it with clickFlag
     * true.
     */
    private void selectView(View selectedTarget, int pos) {
        selectedPosition = pos;
        focusIndex = selectedPosition;
        clearSelection();
        firstButton.setSelected(false);
        secondButton.setSelected(false);
        selectedTarget.setSelected(true);

        listView.setSelectionNoPosChange(selectedPosition);
        listView.postInvalidate();
        selectionCallback.onItemSelected(selectedPosition, true);
    }

    /**
     * Only rows that are currently laid out are touched; rows scrolled out of view have no child
     * view.
     */
    private void clearSelection() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Builds one indicator dot per list item inside the container, each a square of
     * focus_indicator_size pixels with a bottom margin of focus_indicator_margin_side.
     */
    private void setupIndicators(int childNum) {
        indicatorContainer.removeAllViews();
        int indicatorWidth = o().getDimensionPixelSize(R.dimen.focus_indicator_size);
        int indicatorMarginSide = o().getDimensionPixelSize(R.dimen.focus_indicator_margin_side);

        // The container was just emptied, so this adds exactly childNum dots; for 5 addresses it
        // inflates 5 views.
        if (indicatorContainer.getChildCount() < childNum) {
            int num = childNum - indicatorContainer.getChildCount();
            LayoutInflater inflater = n().getLayoutInflater();
            for (int i = 0; i < num; i++) {
                ImageView indicator = (ImageView) inflater.inflate(R.layout.sony_focus_indicator, null);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(indicatorWidth,
                        indicatorWidth);
                indicator.setImageResource(R.drawable.focus_indicator_white);
                indicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                indicatorContainer.addView(indicator, params);
            }
        }

        // Dots past childNum are hidden rather than removed.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View v = indicatorContainer.getChildAt(i);
            if (i >= childNum) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            ImageView v = (ImageView) indicatorContainer.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParms = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Applied to every dot, including hidden ones, so all dots share the same spacing.
            layoutParms.setMargins(0, 0, 0, indicatorMarginSide);
            v.setLayoutParams(layoutParms);
            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Finds the child view showing an adapter position by checking each laid-out row; returns null
     * when that position is off screen, which the callers handle by falling back to
     * smoothScrollToPosition without a row view.
     */
    private View getViewAtPosition(int position) {
        View viewAt=null;
        for (int i = 0; i < listView.getChildCount(); i++) {
            viewAt = listView.getChildAt(i);
            int pos = listView.getPositionForView(viewAt);
            if (pos == position) {
                return viewAt;
            }
        }
        return null;
    }

    /**
     * Only inflates mail_send_list; views are looked up and wired in d(Bundle).
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mail_send_list, container, false);
    }

    /**
     * Reads the address list from the bundle that k() returns, under MAIL_SEND_LIST, only while
     * mailAddresses is still null, so a list that is already loaded is kept; a missing entry
     * becomes an empty list.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            focusCallback = (FocusCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            selectionCallback = (SelectionCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        if (mailAddresses == null) {
            mailAddresses = k().getStringArrayList("MAIL_SEND_LIST");
            if (mailAddresses == null) {
                mailAddresses = new ArrayList<String>();
            }
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    /**
     * D-pad state machine over focusIndex: UP goes second button, then first button, then back
     * into the list at selectedPosition, then up one row at a time; DOWN goes the reverse way,
     * from the last row to the first button and then to the second. ENTER activates whatever is
     * focused.
     */
    public void handleKey(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            View selectedView = listView.getSelectedView();
            if (selectedView != null) {
                Logger.error("TEST", "getSelectedView " + listView.getPositionForView(selectedView) );
            }
            // From the second button, UP moves to the first button and reports code 1.
            if (focusIndex == -2) {
                secondButton.setSelected(false);
                firstButton.setSelected(true);
                focusIndex = -1;
                focusCallback.onButtonFocused(1);
            } else if (focusIndex == -1) {
                secondButton.setSelected(false);
                firstButton.setSelected(false);
                listView.requestFocus();
                focusIndex = selectedPosition;

                View next = getViewAtPosition(selectedPosition);
                if (next != null) {
                    // Centres the row: a 600 px list and a 100 px row give (600 - 100) / 2 = 250
                    // px from the top; a row taller than the list gives 0.
                    int offset = listView.getHeight() - next.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    } else {
                        offset = offset / 2;
                    }

                    clearSelection();
                    next.setSelected(true);
                    listView.setSelectionNoPosChange(selectedPosition);
                    scrolling = true;
                    listView.post(new ScrollToPositionRunnable(selectedPosition, offset));
                    highlightIndicator(selectedPosition);
                    focusCallback.onItemFocused(selectedPosition);
                } else {
                    clearSelection();
                    listView.setSelectionNoPosChange(selectedPosition);
                    scrolling = true;
                    listView.smoothScrollToPosition(selectedPosition);
                    highlightIndicator(selectedPosition);
                }
            } else {
                // UP on row 0 stays on row 0; updateHeader false then keeps onItemFocused from
                // being reported again for the same row.
                selectedPosition = selectedPosition - 1;
                boolean updateHeader = true;
                if (selectedPosition < 0) {
                    selectedPosition = 0;
                    updateHeader = false;
                }

                focusIndex = selectedPosition;
                View next = getViewAtPosition(selectedPosition);
                if (next != null) {
                    int offset = listView.getHeight() - next.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    } else {
                        offset = offset / 2;
                    }
                    // The first row is pinned to the top instead of centred, since nothing can be
                    // shown above it.
                    if (selectedPosition == 0) {
                        offset = 0;
                    }
                    clearSelection();
                    next.setSelected(true);
                    listView.setSelectionNoPosChange(selectedPosition);
                    scrolling = true;
                    listView.post(new ScrollToPositionRunnable(selectedPosition, offset));
                    highlightIndicator(selectedPosition);
                    if (true == updateHeader) {
                        focusCallback.onItemFocused(selectedPosition);
                    }
                } else {
                    clearSelection();
                    listView.setSelectionNoPosChange(selectedPosition);
                    scrolling = true;
                    listView.smoothScrollToPosition(selectedPosition);
                    highlightIndicator(selectedPosition);
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            View selectedView = listView.getSelectedView();
            if (selectedView != null) {
                Logger.error("TEST", "getSelectedView " + listView.getPositionForView(selectedView) );
            }
            // DOWN on the last row leaves the list for the first button; this check comes before
            // the button checks.
            if (focusIndex == itemAdapter.getCount() - 1) {
                clearSelection();
                firstButton.setSelected(true);
                focusIndex = -1;
                focusCallback.onButtonFocused(1);
            } else if (focusIndex == -1) {
                clearSelection();
                firstButton.setSelected(false);
                secondButton.setSelected(true);
                focusIndex = -2;
                focusCallback.onButtonFocused(0);
            } else if (focusIndex == -2) {
                clearSelection();
                firstButton.setSelected(false);
                secondButton.setSelected(true);
                focusIndex = -2;
            } else {
                // A negative focusIndex that is not a button code re-enters the list at
                // selectedPosition without moving past it.
                if (focusIndex < 0) {
                    focusIndex = selectedPosition;
                } else {
                    selectedPosition = selectedPosition + 1;
                    focusIndex = selectedPosition;
                }

                View next = getViewAtPosition(selectedPosition);
                if (next != null) {
                    int offset = listView.getHeight() - next.getHeight();

                    if (offset < 0) {
                        offset = 0;
                    } else {
                        offset = offset / 2;
                        // Moving to row 1 caps the offset at row 0's height, so row 0 stays in
                        // view above it: with offset 250 and a 100 px row 0, the offset becomes
                        // 100.
                        if (selectedPosition - 1 == 0) {
                            View header = getViewAtPosition(selectedPosition - 1);
                            if (offset > header.getHeight()) {
                                offset = header.getHeight();
                            }
                        }
                    }

                    clearSelection();
                    next.setSelected(true);
                    listView.setSelectionNoPosChange(selectedPosition);
                    scrolling = true;
                    listView.post(new ScrollToPositionRunnable(selectedPosition, offset));
                    highlightIndicator(selectedPosition);
                    focusCallback.onItemFocused(selectedPosition);
                } else {
                    clearSelection();
                    listView.setSelectionNoPosChange(selectedPosition);
                    scrolling = true;
                    listView.smoothScrollToPosition(selectedPosition);
                    highlightIndicator(selectedPosition);
                }
            }
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Buttons are pressed, clicked through performClick (which runs their click listeners)
            // and then switched back to the selected look by PressResetRunnable.
            if (focusIndex == -1) {
                firstButton.setPressed(true);
                firstButton.performClick();

                firstButton.postDelayed(new PressResetRunnable(firstButton), 100);
            } else if (focusIndex == -2) {
                secondButton.setPressed(true);
                secondButton.performClick();

                secondButton.postDelayed(new PressResetRunnable(secondButton), 100);
            } else {
                View view = getViewAtPosition(selectedPosition);
                if (view != null) {
                    view.setPressed(true);
                    selectionCallback.onItemSelected(selectedPosition, false);
                    view.postDelayed(new PressResetRunnable(view), 100);
                } else {
                    selectionCallback.onItemSelected(selectedPosition, false);
                }
            }
        }
    }

    /**
     * Restores the highlight after layout: the two keys written in e(Bundle) bring back
     * selectedPosition and focusIndex, both 0 when no state was saved.
     */
    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("current_pos_list_state_key", 0);
            focusIndex = savedInstanceState.getInt("current_pos_state_key", 0);
        }

        // Posted to the view's message queue, so the work runs after the current pass rather than
        // inside this call.
        view.post(new Runnable() {
            public void run() {

                if (focusIndex == -1) {
                    firstButton.setSelected(true);
                    secondButton.setSelected(false);
                    listView.setSelected(false);
                } else if (focusIndex == -2) {
                    firstButton.setSelected(false);
                    secondButton.setSelected(true);
                    listView.setSelected(false);
                } else {
                    firstButton.setSelected(false);
                    secondButton.setSelected(false);

                    View next = getViewAtPosition(selectedPosition);
                    if (next != null) {
                        int offset = listView.getHeight() - next.getHeight();
                        if (offset < 0) {
                            offset = 0;
                        } else {
                            offset = offset / 2;
                        }

                        clearSelection();
                        next.setSelected(true);
                        listView.setSelectionNoPosChange(selectedPosition);
                        listView.post(new ScrollToPositionRunnable(selectedPosition, offset));
                        highlightIndicator(selectedPosition);
                    } else {
                        clearSelection();
                        listView.setSelectionNoPosChange(selectedPosition);
                        listView.smoothScrollToPosition(selectedPosition);
                        highlightIndicator(selectedPosition);
                    }
                }
            }
        });
    }

    /**
     * Looks up and wires the indicator container, both buttons and the list through x(), fills the
     * adapter from mailAddresses, then builds the indicator dots.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        indicatorContainer = (LinearLayout) x().findViewById(
                R.id.focus_indicator_container);
        indicatorContainer.setVisibility(View.VISIBLE);

        firstButton = (Button) x().findViewById(R.id.first_button);

        // Clicking a button also moves focusIndex to its code, so the next key press starts from
        // that button.
        firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                firstButton.requestFocus();
                focusIndex = -1;
                selectionCallback.onButtonClicked(1);
            }
        });

        // Focus reaching a button by other means updates focusIndex and reports it the same way a
        // D-pad move does.
        firstButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    focusIndex = -1;
                    focusCallback.onButtonFocused(1);
                }

            }
        });

        secondButton = (Button) x().findViewById(R.id.second_button);
        secondButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                secondButton.requestFocus();
                focusIndex = -2;
                selectionCallback.onButtonClicked(0);

            }
        });

        secondButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    focusIndex = -2;
                    focusCallback.onButtonFocused(0);
                }

            }
        });

        itemAdapter = new ItemAdapter(n(), R.layout.mail_send_item);


        // Every address becomes one row; entries are not de-duplicated or filtered.
        for (String status : mailAddresses) {
            ListItem obj = new ListItem();
            obj.truncated = false;
            String text = new String(status);
            // Length is measured in bytes of the default charset, so multi-byte text is cut
            // sooner. Two characters are dropped per pass: a 165-character ASCII address goes 165,
            // 163, 161, 159 and ends at 159 bytes with truncated set.
            if (text.getBytes().length > 160) {
                while (text.getBytes().length > 160) {
                    text = text.substring(0, text.length() - 2);
                }
                obj.truncated = true;
            }

            obj.text = text;
            itemAdapter.add(obj);
        }

        listView = (SelectionListView) x().findViewById(R.id.itemList);
        listView.setSelected(true);
        listView.setAdapter(itemAdapter);
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listView.invalidate();
            }
        });

        // Returning false lets the list still handle the touch after it takes focus.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                listView.requestFocus();
                return false;
            }
        });

        // Converts scroll movement into selection changes. Programmatic scrolls only re-highlight
        // the target row; user scrolls move the selection to whatever row stays mostly visible in
        // the scroll direction.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                Logger.error("TEST", "onScroll " + firstVisibleItem + " " +visibleItemCount + " " + lastFirstOffset );
                // Callbacks for an empty visible range are ignored, since there is no first child
                // to measure.
                if (0 != visibleItemCount) {
                    int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                    // Direction is derived from the first visible row: a higher first index means
                    // scrolling down; the same index with a top that has moved up or stayed put
                    // also counts as down.
                    if (lastFirstVisible == -1) {
                        lastFirstVisible = firstVisibleItem;
                        View v = view.getChildAt(0);
                        lastFirstOffset = v.getTop();
                    } else if (lastFirstVisible == firstVisibleItem) {
                        View v = view.getChildAt(0);
                        int offset= v.getTop();
                        if (offset <= lastFirstOffset){
                            scrollDirection = 1;
                        } else {
                            scrollDirection = -1;
                        }
                        lastFirstOffset = offset;
                    } else if (lastFirstVisible < firstVisibleItem) {
                        //scroll Down;
                        scrollDirection = 1;
                        View v = view.getChildAt(0);
                        lastFirstOffset = v.getTop();
                    } else{
                        //scroll Up;
                        scrollDirection = -1;
                        View v = view.getChildAt(0);
                        lastFirstOffset = v.getTop();
                    }
                    lastFirstVisible = firstVisibleItem;

                    // While a key- or restore-driven scroll runs, the selection must not move;
                    // only the highlight of the target row and its dot is restored as rows are
                    // rebound.
                    synchronized (scrolling) {
                        if (scrolling) {
                            if (firstVisibleItem <= selectedPosition && selectedPosition <= lastVisibleItem ) {
                                View selectedItem = getViewAtPosition(selectedPosition);
                                if (selectedItem.isSelected() != true) {
                                    selectedItem.setSelected(true);
                                }
                            }
                            highlightIndicator(selectedPosition);
                            return;
                        }
                    }

                    // The selected row is still on screen, so it moves only when less than 30
                    // percent of it is visible.
                    if (firstVisibleItem <= selectedPosition && selectedPosition <= lastVisibleItem ) {
                        View selectedItem = getViewAtPosition(selectedPosition);
                        Rect rect = new Rect();
                        selectedItem.getGlobalVisibleRect(rect);
                        // Visible fraction of the row: 25 px shown of a 100 px row gives 0.25,
                        // below 0.3, so the selection steps one row in the scroll direction,
                        // clamped to the first and last rows.
                        float currentRate = (float) rect.height()/(float)selectedItem.getHeight();
                        if (currentRate < 0.3 ) {
                            if (scrollDirection == -1) {
                                selectedPosition--;
                                if (selectedPosition < 0) {
                                    selectedPosition = 0;
                                }
                            } else {
                                selectedPosition++;
                                if (selectedPosition >= itemAdapter.getCount() ) {
                                    selectedPosition = itemAdapter.getCount() -1;
                                }
                            }
                            focusIndex = selectedPosition;
                            clearSelection();

                            View nextItem = getViewAtPosition(selectedPosition);
                            if (nextItem != null) {
                                nextItem.setSelected(true);
                                focusCallback.onItemFocused(selectedPosition);
                            }
                            listView.setSelectionNoPosChange(focusIndex);
                        }
                    } else {
                        // The selected row has left the screen while scrolling up, so the
                        // selection jumps to the last visible row, or to the one above it when the
                        // last row shows less than 30 percent.
                        if (scrollDirection == -1) {
                            View selectItem = getViewAtPosition(lastVisibleItem);
                            Rect rect = new Rect();
                            selectItem.getGlobalVisibleRect(rect);
                            float currentRate = (float) rect.height()/(float)selectItem.getHeight();
                            if (currentRate < 0.3 ) {
                                selectedPosition = lastVisibleItem - 1;
                                if (selectedPosition < 0) {
                                    selectedPosition = 0;
                                }
                            } else {
                                selectedPosition = lastVisibleItem;
                            }

                            focusIndex = selectedPosition;
                            clearSelection();

                            View nextItem = getViewAtPosition(selectedPosition);
                            if (nextItem != null) {
                                nextItem.setSelected(true);
                                focusCallback.onItemFocused(selectedPosition);
                            }
                            listView.setSelectionNoPosChange(focusIndex);
                        } else {

                            // Scrolling down with the selected row off screen picks the first
                            // visible row, or the next one when the first shows less than 30
                            // percent, clamped to the last item.
                            View selectItem = getViewAtPosition(firstVisibleItem);
                            Rect rect = new Rect();
                            selectItem.getGlobalVisibleRect(rect);
                            float currentRate = (float) rect.height()/(float)selectItem.getHeight();
                            if (currentRate < 0.3 ) {
                                selectedPosition = firstVisibleItem + 1;
                                if (selectedPosition >= itemAdapter.getCount()) {
                                    selectedPosition = itemAdapter.getCount() -1;
                                }


                            } else {
                                selectedPosition = firstVisibleItem;
                            }

                            focusIndex = selectedPosition;
                            clearSelection();

                            View nextItem = getViewAtPosition(selectedPosition);
                            if (nextItem != null) {
                                nextItem.setSelected(true);
                                focusCallback.onItemFocused(selectedPosition);
                            }
                            listView.setSelectionNoPosChange(focusIndex);
                        }
                    }
                    highlightIndicator(selectedPosition);
                   Logger.error("TEST", "onScroll Dir" + scrollDirection );
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.error("TEST", "onScrollStateChanged  " + scrollState );
                // 0 is the idle scroll state.
                if (scrollState == 0 /*SCROLL_STATE_IDLE*/) {
                    synchronized (scrolling) {
                        // After a programmatic scroll the target row is already highlighted; rows
                        // are cleared only when focus sits on a button.
                        if (scrolling){
                            if (focusIndex < 0) {
                                clearSelection();
                            }
                            highlightIndicator(selectedPosition);
                        } else {
                            clearSelection();
                            View nextItem = getViewAtPosition(selectedPosition);
                            if (nextItem != null) {
                                firstButton.setSelected(false);
                                secondButton.setSelected(false);
                                nextItem.setSelected(true);
                            }
                            highlightIndicator(selectedPosition);
                        }
                        // Cleared on every idle state, so the next user scroll follows the visible
                        // rows again.
                        scrolling = false;
                    }
                }
            }
        });

        setupIndicators(itemAdapter.getCount());

        // Marks the initial dot: selectedPosition when it is a valid index, otherwise dot 0; an
        // empty list marks none.
        if (itemAdapter.getCount() > 0) {
            if (itemAdapter.getCount() > selectedPosition) {
                if (selectedPosition >= 0) {
                    indicatorContainer.getChildAt(selectedPosition).setSelected(
                            true);
                } else {
                    indicatorContainer.getChildAt(0).setSelected(
                            true);
                }
            } else {
                indicatorContainer.getChildAt(0).setSelected(
                        true);
            }
        }
    }

    /**
     * Saves the two values that a(View, Bundle) reads back.
     */
    @Override
    public void e(Bundle outState) {
        outState.putInt("current_pos_list_state_key", selectedPosition);
        outState.putInt("current_pos_state_key", focusIndex);
        super.e(outState);
    }

    /**
     * Selects only the dot at pos and deselects all others; a pos outside the item range leaves no
     * dot selected. The result is always true.
     */
    public boolean highlightIndicator(int pos) {

        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View v = indicatorContainer.getChildAt(i);

            // Dots beyond the current item count are hidden again here as well as in
            // setupIndicators.
            if (i >= itemAdapter.getCount()) {
                v.setVisibility(View.GONE);
            } else {
                if (pos == i) {
                    v.setSelected(true);

                } else {
                    v.setSelected(false);

                }
            }
        }
        indicatorContainer.invalidate();
        return true;
    }

    @Override
    public void y() {
        super.y();
    }
}
