/*
 * Resolves ShortcutInfo icons against the Robolectric application context and uses each drawable's
 * shadow to see which resource it came from. It also round-trips flag labels through
 * setFlagsFromLabels and getFlagLabels.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** ShortcutInfo's icons (literal drawable ids) and flag labels. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int iconOf(int iconType) {
        Drawable icon = new ShortcutInfo("CD", "p", "c", iconType).getIcon(context);
        // getCreatedFromResId gives the id the drawable was loaded from, so the check compares
        // resources rather than images.
        return Shadows.shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void sourceIconTypesShowTheirIcons() {
        assertEquals(R.drawable.source_icon_cd, iconOf(3));
        assertEquals(R.drawable.source_icon_tuner, iconOf(0));
        assertEquals(R.drawable.source_icon_bt_phone, iconOf(12));
        assertEquals(R.drawable.source_icon_sxm, iconOf(7));
        // Icon type 2 has no icon and gives null, not a fallback.
        assertNull(new ShortcutInfo("x", "p", "c", 2).getIcon(context));
    }

    @Test
    public void flagLabelsFollowTheArrayOrder() {
        ShortcutInfo app = new ShortcutInfo();
        // "Search" and "Media" set bits that total 6, and "Other" adds none. The labels come back
        // in array order, Media before Search, not in the order they went in.
        app.setFlagsFromLabels(context, new ArrayList<String>(Arrays.asList("Search", "Media", "Other")));
        assertEquals(6, app.getFlags());
        assertEquals(Arrays.asList("Media", "Search"), app.getFlagLabels(context));
    }
}
