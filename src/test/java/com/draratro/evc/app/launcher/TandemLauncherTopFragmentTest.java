/*
 * Tests the launcher page's source grid with the HU connected past the EULA. connect waits until a
 * given label appears and selection is allowed, so the grid is built before any check. cells walks
 * the visible view tree for label cells in order, and last and awaitPayload find what the HU
 * received by its first byte. Taps and HU cursor payloads are checked against what the page sends
 * back.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.evc.hu.HeadUnit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher page behind the EULA, with the HU stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class TandemLauncherTopFragmentTest {
    AppHost host;
    HeadUnit hu;
    TandemActivity activity;
    TandemLauncherTopFragment top;

    /** Launches behind the EULA (the preference its accept stores), connects the HU and sends its connect request. */
    private void connect(byte[] connectRequest, String lastLabel) throws Exception {
        host = new AppHost();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("Eula_key", true).commit();
        activity = host.launch(TandemActivity.class, TandemActivityTest.mainIntent(host)).get();
        host.inFront(TandemActivity.class);
        top = (TandemLauncherTopFragment) activity.getFragmentManager().findFragmentById(R.id.volume_overlay);
        hu = host.connectHeadUnit();
        hu.send(connectRequest);
        // Waiting on the last expected label, not the first, means every source cell is in place.
        host.await(() -> labels().contains(lastLabel) && top.selectionEnabled);
    }

    /** The cells the page shows (visible label and icon holders), in order. */
    private List<View> cells() {
        List<View> cells = new ArrayList<>();
        collect(top.listView, cells);
        return cells;
    }

    private static void collect(View view, List<View> cells) {
        // An invisible view drops its whole subtree, so hidden cells and pages are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A cell is a RelativeLayout holding a label; returning there stops views inside the cell
        // from being counted again.
        if (view instanceof RelativeLayout && view.findViewById(R.id.pen_applist_label) != null) {
            cells.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so labels() lists cells in the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (View cell : cells()) {
            labels.add(((TextView) cell.findViewById(R.id.pen_applist_label)).getText().toString());
        }
        return labels;
    }

    /** Waits for the HU to receive a payload with that command byte; returns it. */
    private byte[] awaitPayload(int command) throws Exception {
        host.await(() -> last(command) != null);
        return last(command);
    }

    private byte[] last(int command) {
        byte[] found = null;
        for (byte[] p : hu.payloads()) {
            // Masking with 0xFF compares the unsigned first byte, so commands of 0x80 and above
            // match too.
            if ((p[0] & 0xFF) == command) {
                // Keeps overwriting, so the last matching payload wins; null is returned when none
                // matched.
                found = p;
            }
        }
        return found;
    }

    @Test
    public void showsTheHuSourcesByNameAndIcon() throws Exception {
        connect(AppHost.CONNECT_REQUEST, "CD");

        List<View> cells = cells();
        assertEquals(List.of("Radio", "iPod", "CD"), labels());
        for (View cell : cells) {
            assertNotNull(((ImageView) cell.findViewById(R.id.pen_applist_icon)).getDrawable());
        }
    }

    @Test
    public void tapSelectsTheSourceOnTheHu() throws Exception {
        connect(AppHost.CONNECT_REQUEST, "CD");

        // Index 2 is the CD cell, third in the labels list.
        cells().get(2).performClick();
        byte[] select = awaitPayload(0x28);

        assertEquals("level: the CD's index on the page", 2, select[1]);
    }

    @Test
    public void launcherTopSendsTheClockAfterItsStatus() throws Exception {
        connect(AppHost.CONNECT_REQUEST, "CD");

        awaitPayload(0x01);
        List<byte[]> payloads = hu.payloads();
        int status = 0;
        // Finds the first 10 payload; if there is none, the scan runs past the end with
        // IndexOutOfBoundsException.
        while ((payloads.get(status)[0] & 0xFF) != 0x10) {
            status++;
        }
        assertArrayEquals("launcher top in the foreground", new byte[] {0x10, 0x02, 0x01}, payloads.get(status));
        // The payload right after the status must be the 01 clock, four bytes long.
        assertEquals("clock follows the launcher-top status", 0x01, payloads.get(status + 1)[0]);
        assertEquals(4, payloads.get(status + 1).length);
    }

    @Test
    public void huCursorMovesTheSelectionAndPageJumpGoesToTheHu() throws Exception {
        // Seven sources: two pages of 3 rows x 2 columns.
        connect(new byte[] {0x00, 0x10, 0x00, 0x02, 0x07, 0x07, 0x02, 0x04, 0x05, 0x06, 0x08, 0x0A}, "Radio");

        // Cursor 24 01 from the HU moves the selection from cell 0 to cell 1.
        hu.send((byte) 0x24, (byte) 0x01);
        host.await(() -> cells().get(1).isSelected());
        assertTrue(!cells().get(0).isSelected());

        // 25 00 asks for the next page; at 3 × 2 = 6 cells a page, its first item is index 6, the
        // seventh source.
        hu.send((byte) 0x25, (byte) 0x00);
        byte[] page = awaitPayload(0x26);
        assertEquals("first item of the next page", 6, page[1]);
    }
}
