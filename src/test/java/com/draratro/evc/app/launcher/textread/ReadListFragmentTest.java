/*
 * Tests the reading of smart-connect events that reach the app by the same broadcast
 * SmartConnectService sends. notify stores the smart-extras setting in the default shared
 * preferences and then broadcasts the events. With the setting on, the app starts
 * TandemTextReadActivity, which reads each event once the HU hands over the speaker, reports each
 * item to the HU and closes after the last one. With the setting off, no reading screen may start.
 */
package com.draratro.evc.app.launcher.textread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.TtsEngine;
import com.draratro.evc.app.launcher.smartconnect.SmartExtraEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The smart-connect notifications listed and read aloud, the HU connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngine.class)
public class ReadListFragmentTest {
    private HeadUnitSession s;

    /**
     * Every event gets the extension name Messages and notice type 2, which the HU payload check
     * below expects.
     */
    private static SmartExtraEvent event(String name, String title, String message) {
        SmartExtraEvent e = new SmartExtraEvent();
        e.displayName = name;
        e.title = title;
        e.message = message;
        e.extensionName = "Messages";
        e.noticeType = 2;
        return e;
    }

    /** SmartConnectService's broadcast of new events, the smart extras setting on or off. */
    private void notify(boolean smartExtras, SmartExtraEvent... events) throws Exception {
        // The setting is committed before the broadcast, so the value is stored by the time the
        // broadcast is handled.
        PreferenceManager.getDefaultSharedPreferences(s.host.app).edit()
                .putBoolean(s.host.app.getString(R.string.preference_key_smartextras_enable), smartExtras).commit();
        // The events are wrapped in an ArrayList because the extra is read back as a parcelable
        // array list.
        s.host.app.sendBroadcast(new Intent("ACTION_UPDATE_SMARTEXTRA_EVENT")
                .putExtra("UPDATE_SMARTEXTRA_EVENT", new ArrayList<>(List.of(events))));
        s.host.pump();
    }

    @Test
    public void theNotificationsAreReadAloudOneByOne() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        notify(true, event("Alice", "Hello", "Hello text"), event("Bob", "Later", "Later text"));
        Intent started;
        // Skips started intents that have no component. If none has one, started becomes null and
        // the loop throws a NullPointerException.
        do {
            started = shadowOf(s.host.app).getNextStartedActivity();
        } while (started.getComponent() == null);
        TandemTextReadActivity activity = s.host.launch(TandemTextReadActivity.class, started).get();
        s.host.pass(1);
        s.send(0x31, 0x0B); // the HU hands over the speaker
        s.host.pass(40); // each message is followed by a 30 s pause
        // The events are spoken in broadcast order, each as name, title, then message.
        assertEquals(List.of("Alice", "Hello", "Hello text", "Bob", "Later", "Later text"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        // The from field still shows the sender of the last item read.
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.from)).getText().toString());
        s.awaitPayload(0x7A, 0x02, 0x08, 'M', 'e', 's', 's', 'a', 'g', 'e', 's'); // each item's kind and extension to the HU
        // 31 more seconds covers the pause after the last message, after which the screen
        // finishes.
        s.host.pass(31);
        assertTrue(activity.isFinishing()); // the list read, the screen closes
    }

    @Test
    public void withSmartExtrasOffNoListIsShown() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        notify(false, event("Alice", "Hello", "Hello text"));
        Intent started;
        // Every started intent is drained and none may name the reading screen; an intent without
        // a component is compared as null.
        while ((started = shadowOf(s.host.app).getNextStartedActivity()) != null) {
            assertNotEquals(TandemTextReadActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
