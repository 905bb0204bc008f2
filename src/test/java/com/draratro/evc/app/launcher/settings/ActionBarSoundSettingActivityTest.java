/*
 * Opens ActionBarSoundSettingActivity after a HeadUnitSession has sent its sound support messages
 * (0x06). It checks both the tabs the activity builds and the 0x93 commands each tab sends back.
 * The three flags in 0x06 0x00 decide which of the eq, fad_bal and listening_position tabs exist,
 * as the second test shows with only the third flag set.
 */
package com.draratro.evc.app.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.draratro.evc.app.launcher.AppHost;
import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sound settings as the options menu opens them, over a connected HU that reports its sound support. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarSoundSettingActivityTest {
    /**
     * Launches through an explicit intent, then pumps so the activity has taken in the session's
     * messages before a test looks at it.
     */
    private ActionBarSoundSettingActivity open(HeadUnitSession s) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(s.host.app, ActionBarSoundSettingActivity.class);
        ActionBarSoundSettingActivity activity = s.host.launch(ActionBarSoundSettingActivity.class, intent).get();
        s.host.pump();
        return activity;
    }

    @Test
    public void eachTabSendsItsSoundCommandsToTheHeadUnit() throws Exception {
        HeadUnitSession s = new HeadUnitSession();
        s.send(0x06, 0x00, 1, 1, 1); // equalizer, listening position and balance/fader supported
        s.send(0x06, 0x01, 5, 10, 1, 2, 4, 'R', 'o', 'c', 'k', 3, 'P', 'o', 'p'); // 5 bands, presets
        s.send(0x06, 0x02, 0, 1, 0, 2, 0, 3); // listening position ranges
        s.send(0x06, 0x03, 20, 20, 20); // balance/fader ranges
        ActionBarSoundSettingActivity activity = open(s);
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The equalizer tab is current first when the HU reports it.
        assertEquals("eq", tabs.getCurrentTabTag());

        activity.findViewById(R.id.equalizer_spinner).performClick();
        s.host.pump();
        // Index 2 of the preset dialog's list is sent to the HU in 0x93 0x10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        s.awaitPayload(0x93, 0x10, 2); // preset "Pop", entry 2

        tabs.setCurrentTabByTag("fad_bal");
        s.host.pump();
        // The HU's fader at 13 of 20: rear 3. The edge labels stay put.
        s.send(0x92, 0x03, 5, 5, 13);
        assertEquals(Arrays.asList("Front", "Rear", "Left", "Rear", "3", "Right", "Apply"),
                AppHost.shown((View) activity.findViewById(R.id.balancefaderview).getParent()));
        // One tap on the right step sends 0x93 0x00 with 1.
        activity.findViewById(R.id.bf_balanceRightStep).performClick();
        s.awaitPayload(0x93, 0x00, 1); // balance one step right

        tabs.setCurrentTabByTag("listening_position");
        s.host.pump();
        activity.findViewById(R.id.spinner_setting).performClick();
        s.host.pump();
        // Item 1 of this dialog maps to the HU's preset 2, not preset 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        s.awaitPayload(0x93, 0x20, 2); // preset "Music", the HU's preset 2
    }

    @Test
    public void onlyTheFeaturesTheHeadUnitReportsGetATab() throws Exception {
        HeadUnitSession s = new HeadUnitSession();
        s.send(0x06, 0x00, 0, 0, 1); // balance/fader only
        TabHost tabs = open(s).findViewById(android.R.id.tabhost);
        // getSpecByTag gives null for a tab that was never added, so these three lines check
        // exactly which tabs exist.
        assertNull(shadowOf(tabs).getSpecByTag("eq"));
        assertNotNull(shadowOf(tabs).getSpecByTag("fad_bal"));
        assertNull(shadowOf(tabs).getSpecByTag("listening_position"));
    }
}
