/*
 * The same app-choice settings for newer platforms, built in a PreferenceFragment.
 * showSettingsFragment assigns delegate3 and, on a fresh start, puts SettingsFragment into the
 * content area. The fragment then loads the screen XML and adds one AppChoicePreference per key.
 * createDelegate does nothing here, so delegate3 comes only from showSettingsFragment.
 * onPostCreate sets the action bar title the same way the GB activity does.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;

public class VoiceLaunchAppSettingsICSActivity extends SettingsICSActivity {

	public static class SettingsFragment extends PreferenceFragment {

		int[] titleIds = new int[] {
			2131558623,
			2131558624,
			2131558626,
			2131558621
		};

		static String[] emptyEntries = new String[] {""};
        static String[] emptyEntryValues = new String[] {""};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(2131755012);

			PreferenceScreen screen = getPreferenceScreen();
			String[] keys = getResources().getStringArray(2130837517);

            // This loops over every key while titleIds is read at the same index, so the keys
            // array must not hold more than four items.
            for (int i = 0; i < keys.length; i++) {
                AppChoicePreference appChoicePreference = new AppChoicePreference(getActivity());
                appChoicePreference.setKey(keys[i]);
                // A null icon leaves the row without one, and no row or widget layout is set here,
                // unlike the GB screen.
                appChoicePreference.applyIcon(null);
                appChoicePreference.setTitle(titleIds[i]);
                appChoicePreference.setDialogTitle(titleIds[i]);
                appChoicePreference.setDialogIcon(2131165395);
                appChoicePreference.setItemLayout(2131361889);
                appChoicePreference.setEntries(emptyEntries);
                appChoicePreference.setEntryValues(emptyEntryValues);
                screen.addPreference(appChoicePreference);
            }
		}
	}

	@Override
	protected void showSettingsFragment(Bundle savedInstanceState) {
		delegate3 = new ActivityPreference(this);
        // After recreation the FragmentManager restores the fragment on its own, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(android.R.id.content, fragment, "voicelaunchappsettings");
            // On the back stack; SettingsICSActivity.onBackPressed pops it and leaves the activity
            // in the same press.
            transaction.addToBackStack(null);
            transaction.commit();
        }
	}

    /**
     * The parent's createDelegate is skipped; delegate3 is assigned in showSettingsFragment
     * instead.
     */
    @Override
    protected void createDelegate(){
        // don't call superclass
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.TitleView);
		titleView.setText(2131558625);
	}
}
