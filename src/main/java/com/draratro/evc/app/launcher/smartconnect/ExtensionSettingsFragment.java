package com.draratro.evc.app.launcher.smartconnect;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.draratro.evc.app.launcher.R;

/**
 * Fragment that is shown when selecting an extension from the ExtensionList in
 * ExtensionListFragment screen. Creates a new shared settings file for every
 * extension being selected, which in turn can be accessed using the package
 * name.
 */
public class ExtensionSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extension comes from the extra set by ExtensionListFragment, which sends only
        // extensions that have a class name.
        ExtensionInfo extension = getActivity().getIntent().getParcelableExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig");
        PreferenceManager prefman = getPreferenceManager();
        // Must be set before inflating, so the enabled switch reads and writes the per-package
        // file that ExtensionListFragment reads.
        prefman.setSharedPreferencesName(extension.packageName);
        prefman.setSharedPreferencesMode(android.content.Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.extension_settings);
        
        Preference pref1 = findPreference(getString(R.string.settings_enabled_key));
        pref1.setTitle(extension.title);
        
        Preference pref2 = findPreference(getString(R.string.configure_extension_key));
        if (pref2 != null) {
            if ((extension.alternateTitle != null) && (extension.alternateTitle.length() > 0)) {
                pref2.setTitle(extension.alternateTitle);
            }
            Intent launchIntent = new Intent();
            // Explicit component, so the extension's own configuration activity opens.
            launchIntent.setComponent(new ComponentName(extension.packageName, extension.className));
            pref2.setIntent(launchIntent);
        }
    }
}
