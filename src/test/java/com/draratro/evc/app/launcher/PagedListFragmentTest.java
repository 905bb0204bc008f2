package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagedListFragmentTest {

    public static class Host extends ActionBarFragmentActivity {
    }

    /** Records the item positions the fragment reports. */
    public static class RecordingList extends PagedListFragment {
        final List<Integer> changes = new ArrayList<>();

        @Override
        public void onPageChanged(int position) {
            changes.add(position);
        }
    }

    private RecordingList fragment;

    @Before
    public void setUp() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new RecordingList();
        Bundle args = new Bundle();
        args.putInt("PAGE_LISTVIEW_LINE__NUM", 2);
        args.putInt("PAGE_LISTVIEW_LINE_ITEM_NUM", 3);
        args.putBoolean("LIST_SCROLL_H", true);
        fragment.g(args);
        host.f().a().a(android.R.id.content, fragment, "list").c();
        host.f().b();
        ArrayList<PlayItem> items = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            PlayItem item = new PlayItem();
            item.setValues("item " + i, new ColorDrawable(0xFF3070D0), 0, true);
            items.add(item);
        }
        fragment.showItems(items, 0);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> shownLabels(View page) {
        List<String> labels = new ArrayList<>();
        collect(page, labels);
        return labels;
    }

    private static void collect(View v, List<String> labels) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            labels.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), labels);
            }
        }
    }

    private View pageShowing(TandemLTHorizontalListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View page = list.getChildAt(i);
            if (page.getLeft() <= list.getWidth() / 2 && page.getRight() > list.getWidth() / 2) {
                return page;
            }
        }
        throw new AssertionError("no page in view");
    }

    private void swipe(TandemLTHorizontalListView list, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        int y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 4; step++) {
            int x = fromX + (toX - fromX) * step / 4;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsItemsInPagesOfRowsByColumnsAndFlingMovesAPage() {
        TandemLTHorizontalListView list = fragment.listView;
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of("item 0", "item 1", "item 2", "item 3", "item 4", "item 5"),
                shownLabels(pageShowing(list)));

        swipe(list, list.getWidth() * 3 / 4, list.getWidth() / 4);

        assertEquals(List.of("item 6", "item 7", "item 8", "item 9", "item 10", "item 11"),
                shownLabels(pageShowing(list)));
        ViewGroup dots = (ViewGroup) fragment.x().findViewById(R.id.palistIndicatorLandscape);
        assertTrue(dots.getChildAt(1).isSelected());
        assertEquals(6, (int) fragment.changes.get(fragment.changes.size() - 1));
    }
}
