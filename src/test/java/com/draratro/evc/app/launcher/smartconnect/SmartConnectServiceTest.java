/*
 * Tests how SmartConnectService relays host notifications as ACTION_UPDATE_SMARTEXTRA_EVENT
 * broadcasts. setUp registers two extensions with one source each, enables only one of them
 * through its preferences file, and starts the service with ACTION_MAIN. Each test then inserts
 * events and inspects the event list of the last matching broadcast. The cases cover leaving out
 * disabled extensions and events that are older than the start or already sent, and reacting when
 * an extension's enabled flag changes after the start.
 */
package com.draratro.evc.app.launcher.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.draratro.evc.app.launcher.R;
import com.sonyericsson.extras.liveware.NotificationProvider;
import com.sonyericsson.extras.liveware.RegistrationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmartConnectServiceTest {
    private Application app;
    /**
     * This is read from a string resource, so the enabled extension's package equals the message
     * source key that sets its notice type.
     */
    private String enabledPackage;
    /**
     * Source ids are the last path segments of the insert URIs, and the events refer to them as
     * sourceId.
     */
    private long enabledSource;
    private long disabledSource;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RegistrationProvider.class, RegistrationProvider.AUTHORITY);
        Robolectric.setupContentProvider(NotificationProvider.class, NotificationProvider.AUTHORITY);
        // The message source key gives notice type 2.
        enabledPackage = app.getString(R.string.smartconnect_source_key_message);
        addExtension("Messages", enabledPackage, "content://icons/messages");
        addExtension("Other", "com.example.other", "content://icons/other");
        enabledSource = addSource("messages", enabledPackage);
        disabledSource = addSource("other", "com.example.other");
        setEnabled(enabledPackage, true);

        Intent start = new Intent(app, SmartConnectService.class).setAction(Intent.ACTION_MAIN);
        // The service is created and started once per test, after the rows and the enabled flag
        // exist.
        Robolectric.buildService(SmartConnectService.class, start).create().startCommand(0, 1);
    }

    private void addExtension(String name, String packageName, String icon) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("packageName", packageName);
        v.put("extensionIconUri", icon);
        v.put("notificationApiVersion", 1);
        app.getContentResolver().insert(com.a.a.a.a.b.a.b.a_4, v);
    }

    private long addSource(String name, String packageName) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("packageName", packageName);
        v.put("extension_specific_id", name + "-id");
        return Long.parseLong(app.getContentResolver().insert(com.a.a.a.a.a.a.b.a_4, v).getLastPathSegment());
    }

    private void addEvent(long sourceId, String title, long time) {
        ContentValues v = new ContentValues();
        v.put("sourceId", sourceId);
        v.put("title", title);
        v.put("message", title + " text");
        v.put("display_name", "Alice");
        v.put("publishedTime", time);
        app.getContentResolver().insert(com.a.a.a.a.a.a.a_2.a_4, v);
        // Idling the main looper runs whatever the insert queued there, so any broadcast this
        // event causes is recorded before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setEnabled(String packageName, boolean enabled) {
        app.getSharedPreferences(packageName, Application.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.settings_enabled_key), enabled).commit();
    }

    private ArrayList<SmartExtraEvent> lastBroadcast() {
        ArrayList<SmartExtraEvent> events = null;
        // The loop keeps overwriting with each matching broadcast, so the result is the list from
        // the latest one, or null if none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_UPDATE_SMARTEXTRA_EVENT".equals(i.getAction())) {
                events = i.getParcelableArrayListExtra("UPDATE_SMARTEXTRA_EVENT");
            }
        }
        return events;
    }

    @Test
    public void newHostEventIsBroadcastWithoutDisabledExtensions() {
        long later = System.currentTimeMillis() + 60000;
        addEvent(disabledSource, "skipped", later);
        // Both events come after the start. The disabled source's event adds no entry, so the list
        // holds only Hello.
        addEvent(enabledSource, "Hello", later + 1);

        ArrayList<SmartExtraEvent> events = lastBroadcast();
        assertEquals(1, events.size());
        SmartExtraEvent e = events.get(0);
        assertEquals("Hello", e.title);
        assertEquals("Hello text", e.message);
        assertEquals("Alice", e.displayName);
        assertEquals("Messages", e.extensionName);
        assertEquals("content://icons/messages", e.extensionIcon);
        assertEquals(2, e.noticeType);
    }

    @Test
    public void eventsAlreadySentOrOlderThanStartAreLeftOut() {
        // Time 1000 lies long before the service's start, so no broadcast is made at all.
        addEvent(enabledSource, "old", 1000);
        assertEquals(null, lastBroadcast());

        long later = System.currentTimeMillis() + 60000;
        addEvent(enabledSource, "first", later);
        addEvent(enabledSource, "second", later + 1);
        // Each event causes its own broadcast. The last one carries only second, which shows that
        // first is not sent again.
        ArrayList<SmartExtraEvent> events = lastBroadcast();
        assertEquals(1, events.size());
        assertEquals("second", events.get(0).title);
    }

    @Test
    public void extensionTurnedOnLaterIsWatched() {
        // The flag is written after the service has started, so the service must pick up the
        // change without a restart.
        setEnabled("com.example.other", true);
        addEvent(disabledSource, "now on", System.currentTimeMillis() + 60000);

        ArrayList<SmartExtraEvent> events = lastBroadcast();
        assertEquals(1, events.size());
        assertEquals("Other", events.get(0).extensionName);
        // This package is not the message source key, so its notice type is 0, not 2.
        assertEquals(0, events.get(0).noticeType);
    }

    @Test
    public void lastExtensionTurnedOffIsNoLongerWatched() {
        // Turning off the only enabled extension leaves nothing watched, so no broadcast follows.
        setEnabled(enabledPackage, false);
        addEvent(enabledSource, "now off", System.currentTimeMillis() + 60000);

        assertEquals(null, lastBroadcast());
    }
}
