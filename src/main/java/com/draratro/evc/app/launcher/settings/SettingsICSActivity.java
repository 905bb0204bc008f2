/*
 * A fragment-based settings screen built on the same LauncherPreferences delegate pattern.
 * onCreate creates the delegate, then on a fresh start puts a SettingsFragment into the content
 * view. That fragment loads the preference XML and calls back into attachSettings, which hands it
 * to the delegate's setupPreferences. Lifecycle, key, home and activity results go to the
 * delegate. Permission results for request codes 2 and 3 either show a settings dialog or tell the
 * delegate to apply the new state.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.PermissionUtil;

public class SettingsICSActivity extends ActionBarFragmentActivity {
    /**
     * Created before super.onCreate, so a fragment restored during that call can already use it.
     */
    protected PreferenceActivityBase delegate3;

    /**
     * The settings screen: the same groups as SettingsGBActivity.initPreferences, handed to the
     * delegate once loaded.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast requires the fragment to be hosted by SettingsICSActivity; isExtendedMode
            // then reads delegate3.
            SettingsICSActivity activity = (SettingsICSActivity) getActivity();
            addPreferencesFromResource(R.xml.pref_topgroup);
            if (activity.isExtendedMode()) {
                addPreferencesFromResource(R.xml.pref_general);
            }
            activity.attachSettings(activity, this);
        }
    }

    public void attachSettings(Context context, SettingsFragment fragment) {
        delegate3.setupPreferences(context, fragment);
    }

    /**
     * On restore, the fragment manager re-adds the saved fragment itself, so a new one is added
     * only when there is no saved state.
     */
    protected void showSettingsFragment(Bundle savedInstanceState) {
        // Create a new Fragment to be placed in the activity layout
        if (savedInstanceState == null) {
            SettingsFragment firstFragment = new SettingsFragment();
            // Put the fragment into the activity's content view
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, firstFragment,"settings");
            // The back-stack entry is what onBackPressed pops before finishing.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (delegate3.isMenuKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void createDelegate() {
        delegate3 = new LauncherPreferences(this);
        delegate3.migratePreferences();
    }

    public boolean isExtendedMode() {
        return delegate3.isDebuggable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the delegate; super is not called.
        delegate3.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        delegate3.cancel();
        // Popping the fragment and finishing make a single back press close the whole screen
        // rather than leave an empty content view.
        getFragmentManager().popBackStack();
        finish();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, since a restored SettingsFragment calls isExtendedMode
        // and attachSettings while the activity is being created.
        createDelegate();
        super.onCreate(savedInstanceState);
        showSettingsFragment(savedInstanceState);

        getSupportActionBar().setHomeEnabled(true);
        ImageView view = (ImageView) getWindow().findViewById(android.R.id.home);
        // Turn off margins
        if (Build.VERSION.SDK_INT >= 14) {
            if (view != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                        .getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        delegate3.detachActivity();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (delegate3.handleHomeSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        delegate3.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes 2 and 3 are handled, and an empty grantResults, as for a cancelled
        // request, does nothing.
        if (requestCode == 2 || requestCode == 3) {
            if (grantResults.length > 0) {
                // On a denial, code 3 first reports onSettingsChanged(3); both codes then post the
                // settings dialog, so it opens after this callback returns.
                if (!PermissionUtil.allGranted(grantResults)) {
                    if ( requestCode == 3 ) {
                        delegate3.onSettingsChanged(3);
                    }
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtil.showSettingsDialog(SettingsICSActivity.this.f(), "");
                        }
                    });
                } else {
                    // On a full grant, a LauncherPreferences delegate sends its connect settings
                    // after a delay. Only code 2 also reports onSettingsChanged(2), so a granted
                    // code 3 triggers just the delayed send.
                    if ( delegate3 instanceof LauncherPreferences ) {
                        ((LauncherPreferences) delegate3).sendConnectSettingInfoDelayed();
                    }
                    if ( requestCode == 2 ) {
                        delegate3.onSettingsChanged(2);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        delegate3.onResume();
        super.onResume();
    }
}
