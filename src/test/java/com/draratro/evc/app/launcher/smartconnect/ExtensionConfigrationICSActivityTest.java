/*
 * Checks, under Robolectric, that an extension registered with the smart-connect host shows up in
 * the extension list and that clicking it opens its settings page. The test inserts one row
 * through the content resolver and launches ExtensionConfigrationICSActivity through the
 * HeadUnitSession's host. It walks the list's preference screen, one level deep, for the Weather
 * entry and clicks it. It then launches the intent that click started as
 * ExtensionPreferenceICSActivity. Finally it clicks the settings page's enabled checkbox and reads
 * the value back from a shared-preferences file named after the extension's package.
 */
package com.draratro.evc.app.launcher.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The extension list over the smart-connect host's registered extensions. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionConfigrationICSActivityTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the default app icon decodes to null, as on a phone
    public void theListShowsTheHostsExtensionsAndOpensTheirSettings() throws Exception {
        HeadUnitSession s = new HeadUnitSession();
        ContentValues extension = new ContentValues();
        extension.put("name", "Weather");
        extension.put("configurationActivity", "com.example.weather.Settings");
        extension.put("packageName", "com.example.weather");
        extension.put("notificationApiVersion", 1);
        // The name is the title the walk below looks for, and the package names the preferences
        // file checked at the very end. The row is inserted before the activity is launched.
        s.host.app.getContentResolver().insert(com.a.a.a.a.b.a.b.a_4, extension);

        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(s.host.app, ExtensionConfigrationICSActivity.class);
        ExtensionConfigrationICSActivity activity = s.host.launch(ExtensionConfigrationICSActivity.class, intent).get();
        assertFalse(activity.isFinishing()); // the host app is installed
        PreferenceFragment list = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("ConfigFragment");
        StringBuilder titles = new StringBuilder();
        Preference weather = null;
        // Entries can sit directly on the screen or inside a group, so both levels are searched.
        // An entry nested any deeper would not be found, weather would stay null, and performClick
        // would throw a NullPointerException.
        android.preference.PreferenceScreen screen = list.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            titles.append(p.getTitle()).append(';');
            if ("Weather".equals(String.valueOf(p.getTitle()))) {
                weather = p;
            }
            if (p instanceof PreferenceGroup) {
                for (int j = 0; j < ((PreferenceGroup) p).getPreferenceCount(); j++) {
                    Preference q = ((PreferenceGroup) p).getPreference(j);
                    titles.append(q.getTitle()).append(';');
                    if ("Weather".equals(String.valueOf(q.getTitle()))) {
                        weather = q;
                    }
                }
            }
        }
        // Every title is followed by a semicolon, so matching "Weather;" rejects a longer title
        // such as "Weatherly;", though "MyWeather;" would still pass.
        assertTrue(titles.toString().contains("Weather;"));
        weather.performClick(screen);
        // Robolectric records the intent the click started but does not start it, so the test
        // launches it by hand on the next line.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ExtensionPreferenceICSActivity settings = s.host.launch(ExtensionPreferenceICSActivity.class, started).get();
        assertFalse(settings.isFinishing());
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("PreferenceFragment");
        // The checkbox is looked up by its key string resource, and its title must be the
        // extension's name.
        CheckBoxPreference enabled = (CheckBoxPreference) page.findPreference(settings.getString(R.string.settings_enabled_key));
        assertEquals("Weather", enabled.getTitle());
        assertEquals(settings.getString(R.string.smartconnect_configure_title), // no alternate title
                String.valueOf(page.findPreference(settings.getString(R.string.configure_extension_key)).getTitle()));
        // Clicking toggles the box. The read below defaults to false, so it passes only if true
        // was written under that key in the file named by the extension's package.
        enabled.performClick(page.getPreferenceScreen());
        assertTrue(settings.getSharedPreferences("com.example.weather", 0)
                .getBoolean(settings.getString(R.string.settings_enabled_key), false)); // the extension's own file
    }
}
