/*
 * Drives the preference fragment of SettingsICSActivity over a connected HeadUnitSession. Checkbox
 * switches are stored and take effect, list options go through their change listeners, and entries
 * open the help, about, voice-launch and application screens. open must run first in each test,
 * because it sets the session, activity and fragment that pref, prefs, choose and openEntry read.
 * Launcher apps are checked through LauncherManager's count.
 */
package com.draratro.evc.app.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings as the options menu opens them, with the service bound and the HU connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingsICSActivityTest {
    private HeadUnitSession s;
    private SettingsICSActivity activity;
    private PreferenceFragment fragment;

    private void open() throws Exception {
        s = new HeadUnitSession();
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(s.host.app, SettingsICSActivity.class);
        activity = s.host.launch(SettingsICSActivity.class, intent).get();
        // The fragment is found by its tag, settings, so it has to be in place by the time launch
        // returns.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
    }

    private Preference pref(int key) {
        // Keys are string resources, so they are resolved here rather than written out.
        return fragment.findPreference(activity.getString(key));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Picks a value of a list preference as its dialog does on a tap: the change listener first, stored if it agrees. */
    private void choose(ListPreference list, String value) throws Exception {
        // A false from the listener leaves the stored value as it was, which the voice test
        // depends on.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
        // Pumps so any work the change started, such as a command to the HU, runs before the
        // checks.
        s.host.pump();
    }

    @Test
    public void switchesAndOptionsAreStoredAndTheSmsOptionGoesToTheHeadUnit() throws Exception {
        open();
        assertEquals("1.0", pref(R.string.preference_key_version).getSummary());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        CheckBoxPreference notify = (CheckBoxPreference) pref(R.string.preference_key_connectsetting);
        notify.performClick(fragment.getPreferenceScreen());
        // Each read uses the opposite default, so the assertion passes only if the click really
        // stored the value.
        assertFalse(prefs().getBoolean(activity.getString(R.string.preference_key_connectsetting), true));
        // Switched off, notification id 0 is gone; switched back on, it is posted again.
        assertNull(shadowOf(notifications).getNotification(0));
        notify.performClick(fragment.getPreferenceScreen());
        assertTrue(prefs().getBoolean(activity.getString(R.string.preference_key_connectsetting), false));
        assertNotNull(shadowOf(notifications).getNotification(0)); // the connection notification
        ((CheckBoxPreference) pref(R.string.preference_key_coverart)).performClick(fragment.getPreferenceScreen());
        assertTrue(prefs().getBoolean(activity.getString(R.string.preference_key_coverart), false)); // the now-playing screens' key

        s.awaitPayload(0x13, 0x01); // at connect the HU was told SMS replies are off
        ListPreference sms = (ListPreference) pref(R.string.preference_key_sms_reply);
        choose(sms, "sms_allow");
        s.host.pump();
        assertEquals("sms_allow", prefs().getString(activity.getString(R.string.preference_key_sms_reply), null));
        s.awaitPayload(0x13, 0x00); // now that they are allowed
    }

    @Test
    public void voiceOptionWithoutTheMicrophoneAsksForItAndKeepsTheOldValue() throws Exception {
        open();
        // Denied after open, so only the changes below meet the missing permission.
        shadowOf(s.host.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ListPreference voice = (ListPreference) pref(R.string.preference_key_voc);
        choose(voice, "voc_off"); // Off needs no permission
        choose(voice, "voc_on");
        // The listener refused voc_on, so the old value and its summary stay, and the microphone
        // permission was requested instead.
        assertEquals("voc_off", voice.getValue());
        assertEquals("Off", voice.getSummary());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Taps the entry of that title and starts the screen it asks for. */
    private <T extends android.app.Activity> T openEntry(int title, Class<T> type) throws Exception {
        // Walks only the top-level entries and clicks every one whose title matches. The started
        // activity is then checked and launched by hand, since under Robolectric a click only
        // records the intent.
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = fragment.getPreferenceScreen().getPreference(i);
            if (activity.getString(title).equals(p.getTitle())) {
                p.performClick(fragment.getPreferenceScreen());
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return s.host.launch(type, started).get();
    }

    private void installMapsApp() {
        // A package with a MAIN/LAUNCHER activity, so lists of launchable apps include it.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, launcher);
    }

    @Test
    public void helpAboutAndVoiceLaunchScreensOpenAndAVoiceLaunchAppIsAssigned() throws Exception {
        open();
        installMapsApp();
        TandemHelpBoxActivity help = openEntry(R.string.settings_help_title, TandemHelpBoxActivity.class);
        // The help page is loaded as data with a base URL; the '<' shows it is markup, not plain
        // text.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<"));
        openEntry(R.string.settings_about_title, TandemAboutBoxActivity.class);

        VoiceLaunchAppSettingsICSActivity voice = openEntry(R.string.voice_launch_app_settings_title, VoiceLaunchAppSettingsICSActivity.class);
        PreferenceFragment apps = (PreferenceFragment) voice.getFragmentManager().findFragmentByTag("voicelaunchappsettings");
        AppChoicePreference navi = (AppChoicePreference) apps.findPreference("Navigation");
        navi.performClick(apps.getPreferenceScreen());
        ListView rows = ((AlertDialog) navi.getDialog()).getListView();
        // The rows fill in later, so the test waits for all three.
        s.host.await(() -> rows.getAdapter().getCount() == 3); // nothing assigned, the maps app, the smart-connect host app
        // Row 1 is the maps app. Choosing it registers one launcher app with the navigate flag.
        rows.performItemClick(null, 1, 1);
        s.host.await(() -> LauncherManager.getInstance(voice).getAppCount() == 1);
        assertTrue(LauncherManager.getInstance(voice).getSubItems().get(0).hasNavigateFlag());
    }

    @Test
    public void applicationSettingsAddAndRemoveALauncherApp() throws Exception {
        open();
        installMapsApp();
        TandemApplicationSettingActivity settings = openEntry(R.string.setting_application_title, TandemApplicationSettingActivity.class);
        ListView list = settings.findViewById(android.R.id.list);
        s.host.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(0, LauncherManager.getInstance(activity).getAppCount());
        // Measure and layout give the ListView its child rows, which getChildAt needs; 480 by 800
        // just gives the rows room.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("the host app under its name", "Smart Connect",
                ((TextView) list.getChildAt(1).findViewById(R.id.app_setting_label)).getText().toString());
        // Tapping row 0 registers its app and tapping it again removes it, so the count goes from
        // 0 to 1 and back to 0.
        shadowOf(list).performItemClick(0);
        s.host.await(() -> LauncherManager.getInstance(activity).getAppCount() == 1);
        TextView label = list.getChildAt(0).findViewById(R.id.app_setting_label);
        TextView summary = list.getChildAt(0).findViewById(R.id.app_setting_summary);
        // A registered app's summary is its label followed by " - Registered".
        assertEquals(label.getText() + " - Registered", summary.getText().toString());
        shadowOf(list).performItemClick(0);
        s.host.await(() -> LauncherManager.getInstance(activity).getAppCount() == 0);
    }
}
