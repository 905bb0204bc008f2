package com.draratro.evc.app.launcher.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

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
        long source = Long.parseLong(app.getContentResolver().insert(com.a.a.a.a.a.a.b.a_4, v).getLastPathSegment());
        app.getSharedPreferences("com.example.messages", Application.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.settings_enabled_key), true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_key_smartextras_enable), true).commit();
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2); // the app starts its SmartConnectService

        v = new ContentValues();
        v.put("sourceId", source);
        v.put("title", "Hello");
        v.put("message", "Hello text");
        v.put("display_name", "Alice");
        v.put("publishedTime", System.currentTimeMillis() + 60000);
        app.getContentResolver().insert(com.a.a.a.a.a.a.a_2.a_4, v);
        s.host.pump();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started.getComponent() == null);
        s.host.launch(TandemTextReadActivity.class, started);
        s.host.pass(1);
        s.send(0x31, 0x0B); // the HU hands over the speaker
        s.host.pass(3);
        assertEquals(List.of("Alice", "Hello", "Hello text"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }
}
