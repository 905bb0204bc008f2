/*
 * Runs one notification end to end. An extension and one of its sources are registered in the
 * host's providers, the extension is turned on in its own preferences file, and a HeadUnitSession
 * connects. The smart-extras switch from the settings list is clicked on, an event is inserted,
 * and the reading screen the app starts is launched. Once the HU hands over the speaker, the
 * spoken text is checked. Clicking the switch again must stop a later event from starting any
 * screen.
 */
package com.draratro.evc.app.launcher.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Switch;

import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.TtsEngine;
import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.sonyericsson.extras.liveware.NotificationProvider;
import com.sonyericsson.extras.liveware.RegistrationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A notification the smart-connect host records reaches the app's reading, the HU connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngine.class)
public class SmartConnectServiceReadAloudTest {
    private HeadUnitSession s;

    @Test
    public void aNewHostEventIsReadAloud() throws Exception {
        // The host holds an extension with one source, turned on in the app's extension settings.
        Application app = RuntimeEnvironment.getApplication();
        // Both providers are set up before the session starts, so the rows exist when the app
        // first looks at them.
        Robolectric.setupContentProvider(RegistrationProvider.class, RegistrationProvider.AUTHORITY);
        Robolectric.setupContentProvider(NotificationProvider.class, NotificationProvider.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put("name", "Messages");
        v.put("packageName", "com.example.messages");
        v.put("notificationApiVersion", 1);
        app.getContentResolver().insert(com.a.a.a.a.b.a.b.a_4, v);
        v = new ContentValues();
        v.put("name", "messages");
        v.put("packageName", "com.example.messages");
        v.put("extension_specific_id", "messages-id");
        // The source id is taken from the returned URI's last segment and later becomes each
        // event's sourceId.
        long source = Long.parseLong(app.getContentResolver().insert(com.a.a.a.a.a.a.b.a_4, v).getLastPathSegment());
        // The flag is stored in a preferences file named after the extension's package, under the
        // key the extension settings page writes.
        app.getSharedPreferences("com.example.messages", Application.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.settings_enabled_key), true).commit();
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2); // the app starts its SmartConnectService
        Switch smartExtras = smartExtrasSwitch();
        smartExtras.performClick(); // reading host events on

        hostEvent(source, "Hello");
        Intent started = readingStart();
        s.host.launch(TandemTextReadActivity.class, started);
        s.host.pass(1);
        s.send(0x31, 0x0B); // the HU hands over the speaker
        s.host.pass(3);
        // Each event is spoken as display name, then title, then message, matching the columns
        // hostEvent fills.
        assertEquals(List.of("Alice", "Hello", "Hello text"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());

        smartExtras.performClick(); // and off
        hostEvent(source, "Bye");
        // readingStart returns null when no intent, or only intents without a component, were
        // started, which is what the switch being off must produce.
        assertNull(readingStart());
    }

    /** The settings' entries, which the settings screen lists in full below API 26. */
    public static class SettingsList extends PreferenceFragment {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // Inflates the same preference XML that the settings use, so the row carries its real
            // key and layout.
            addPreferencesFromResource(R.xml.pref_topgroup);
        }
    }

    /** The smart-extras row's switch, the row bound as the settings list binds it. */
    private static Switch smartExtrasSwitch() {
        // A plain activity hosts the fragment. commitNow attaches it at once, so findPreference
        // works right after.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsList list = new SettingsList();
        host.getFragmentManager().beginTransaction().add(list, null).commitNow();
        Preference entry = list.findPreference(host.getString(R.string.preference_key_smartextras_enable));
        // With a null convertView, getView inflates a new row and the ListView only serves as its
        // parent. The Switch is then found inside that row by the id checkable.
        return (Switch) entry.getView(null, new ListView(host)).findViewById(R.id.checkable);
    }

    /** The host records a notification of the source, published a minute from now. */
    private static void hostEvent(long source, String title) {
        ContentValues v = new ContentValues();
        v.put("sourceId", source);
        v.put("title", title);
        v.put("message", title + " text");
        v.put("display_name", "Alice");
        // Publishing a minute ahead keeps the event later than the service's start, since older
        // events are left out.
        v.put("publishedTime", System.currentTimeMillis() + 60000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(com.a.a.a.a.a.a.a_2.a_4, v);
    }

    /** The reading screen the app started for the host's events, if any. */
    private Intent readingStart() throws Exception {
        // The host is pumped before the started intents are drained, so the app has handled the
        // insert by then.
        s.host.pump();
        Intent started;
        // Drains the started-activity queue and skips intents that have no component. It returns
        // the first intent that has one, or null once the queue is empty.
        do {
            started = shadowOf(s.host.app).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }
}
