/*
 * A PreferenceActivity settings screen that gives nearly all its work to a LauncherPreferences
 * delegate. onCreate builds the delegate first, then loads pref_topgroup, plus pref_general when
 * the delegate reports debuggable, and hands the result to setupPreferences with no fragment. Key,
 * back, home, pause, resume and activity-result events go to the delegate first. onDestroy
 * detaches and clears the delegate, so any later call through it throws.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarPreferenceActivity;

public class SettingsGBActivity extends ActionBarPreferenceActivity {

    /**
     * Created in createDelegate and cleared in onDestroy; every other method assumes it is set.
     */
    protected PreferenceActivityBase delegate2;

    protected void initPreferences(Bundle savedInstanceState) {
        boolean isExtendedMode = isExtendedMode();
        // pref_topgroup is added first on both paths, so the general group always appears after
        // it.
        if (isExtendedMode){
        	addPreferencesFromResource(R.xml.pref_topgroup);
            addPreferencesFromResource(R.xml.pref_general);
        }else{
            addPreferencesFromResource(R.xml.pref_topgroup);
        }
        delegate2.setupPreferences(this, null);

    }

    protected void createDelegate() {

        delegate2 = new LauncherPreferences(this);
        // Runs before super.onCreate and before any preference XML is inflated.
        delegate2.migratePreferences();
    }

    public boolean isExtendedMode() {
        return delegate2.isDebuggable();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key the delegate treats as the menu key is consumed and never reaches the activity.
        if (delegate2.isMenuKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the delegate; super is not called.
        delegate2.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        delegate2.cancel();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delegate must exist before initPreferences, which reads it through isExtendedMode
        // and setupPreferences.
        createDelegate();
        super.onCreate(savedInstanceState);
        initPreferences(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        delegate2.detachActivity();
        delegate2 = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (delegate2.handleHomeSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        delegate2.onPause();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        delegate2.onResume();
        super.onResume();
    }
}
