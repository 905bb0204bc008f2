/*
 * A settings screen for older platforms that lists app-choice rows. initPreferences loads the
 * screen XML, then builds one AppChoicePreference for each of the first four keys in a string
 * array, gives it the matching title id, icons and layouts, and adds it to the screen.
 * onPostCreate writes the screen title into the action bar's custom view.
 */
package com.draratro.evc.app.launcher.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;

public class VoiceLaunchAppSettingsGBActivity extends SettingsGBActivity {

	/**
	 * Indexed with the same i as the keys, so the keys array needs at least four items.
	 */
	int[] titleIds = new int[] {
		2131558623,
		2131558624,
		2131558626,
		2131558621
	};

	/**
	 * Shared by every row: one empty entry and one empty value.
	 */
	static String[] emptyEntries = new String[] {""};
    static String[] emptyEntryValues = new String[] {""};

	@Override
	protected void initPreferences(Bundle savedInstanceState) {
		delegate2 = new ActivityPreference(this);
        addPreferencesFromResource(2131755012);

        PreferenceScreen screen = getPreferenceScreen();
        String[] keys = getResources().getStringArray(2130837517);

        for (int i = 0; i < 4; i++) {
			AppChoicePreference appChoicePreference = new AppChoicePreference(this);
            appChoicePreference.setKey(keys[i]);
            appChoicePreference.applyIcon(2131165471);
            appChoicePreference.setLayoutResource(2131361873);
            appChoicePreference.setTitle(titleIds[i]);
            appChoicePreference.setDialogTitle(titleIds[i]);
            appChoicePreference.setDialogIcon(2131165395);
            appChoicePreference.setItemLayout(2131361889);
            appChoicePreference.setWidgetLayoutResource(2131361874);
            appChoicePreference.setEntries(emptyEntries);
            appChoicePreference.setEntryValues(emptyEntryValues);
			screen.addPreference(appChoicePreference);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The action bar's custom view must already be set and contain R.id.TitleView, or this
		// lookup throws.
		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.TitleView);
		titleView.setText(2131558625);
	}
}
