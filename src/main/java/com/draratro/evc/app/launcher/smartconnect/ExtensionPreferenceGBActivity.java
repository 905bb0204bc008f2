/*
 * Shows the settings screen for one extension and closes itself when that extension or the manager
 * app goes away. The extension arrives as an ExtensionInfo parcelable under the extensionconfig
 * extra. initPreferences binds the preference screen to a private SharedPreferences file named
 * after the extension's package, puts the extension title on the enabled entry and points the
 * settings entry at the extension's own component. onResume registers a ConfigObserver and the
 * uninstall receiver, then checks both conditions, and onPause unregisters both. The handler
 * created in initPreferences must exist before onResume builds the observer with it.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.settings.PreferenceActivityBase;
import com.draratro.evc.app.launcher.settings.SettingsGBActivity;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

import java.util.ArrayList;

/**
 * This extension preference activity for Gingerbread is
 * finished if LiveWare Manager is uninstalled or the extension's config is removed.
 */
@SuppressWarnings("deprecation")
public class ExtensionPreferenceGBActivity extends SettingsGBActivity {

    /**
     * A handler which is used to check the extension config when
     * a LWM3 DB change notification is observed.
     */
    Handler handler;

    /**
     * LiveWare uninstall receiver to receive LiveWare Manager uninstalled notification.
     */
    LiveWareInstallReceiver uninstallReceiver;

    /**
     * Observer for Config provider changes.
     */
    ConfigObserver configObserver;

    /**
     * Compares the package name from the launch extra against each entry of the current extension
     * list, stopping at the first match. With no match, including an empty list, the activity
     * finishes. Example: extra package p and list [q, p] match on the second entry, so the screen
     * stays open.
     */
    private void checkConfigInstalled(){
        ArrayList<ExtensionInfo> source = NotificationQueries.getExtensions(this);
        ExtensionInfo extension = (ExtensionInfo) getIntent().getParcelableExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig");
        boolean stillInstalled = false;
        for(ExtensionInfo extInfo : source){
            if(extInfo.packageName.equals( extension.packageName )){
                stillInstalled = true;
                break;
            }
        }
        if( !stillInstalled ){ // extension was un-installed
            finish();
        }
    }

    @Override
    protected void initPreferences(Bundle savedInstanceState) {
        ExtensionInfo extension = (ExtensionInfo) getIntent().getParcelableExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig");

        PreferenceManager manager = getPreferenceManager();
        manager.setSharedPreferencesName(extension.packageName);
        manager.setSharedPreferencesMode(MODE_PRIVATE);
        delegate2 = new PreferenceActivityBase( this );
        addPreferencesFromResource(R.xml.smartconnect_extension_preferences);

        // The resource must define a preference under the enabled key, because the result is used
        // without a null check.
        Preference title = findPreference( getString( R.string.settings_enabled_key ) );
        title.setTitle( extension.title );

        Preference settings = findPreference( getString( R.string.smartconnect_pref_key_settings ) );
        // The settings entry is optional. When it is present, it keeps its XML title unless the
        // extension gives a non-empty alternate title, and tapping it launches the explicit
        // component packageName/className.
        if( settings != null ){
            if( extension.alternateTitle != null && extension.alternateTitle.length() > 0 ){
                settings.setTitle( extension.alternateTitle );
            }
            Intent intent = new Intent();
            intent.setComponent( new ComponentName(extension.packageName, extension.className ) );
            settings.setIntent(intent);
        }

        handler = new Handler();
        // Created once here, then registered on each resume and unregistered on each pause; the
        // broadcast it handles ends this screen.
        uninstallReceiver = new LiveWareInstallReceiver() {
            public void onLiveWareUninstalled() {
                finish();
            };
        };
    }

    @Override
    protected void onPause() {

        // onResume creates and registers a new observer each time, so the current one must be
        // released here to keep registrations paired.
        getContentResolver().unregisterContentObserver(configObserver);
        unregisterReceiver(uninstallReceiver);

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Calls super first, then writes the extension title into the action_bar_text view of the
        // action bar's custom view, which must already be set.
        super.onPostCreate(savedInstanceState);
        TextView text = (TextView) getSupportActionBar().getCustomView().findViewById( R.id.action_bar_text );
        ExtensionInfo extension = (ExtensionInfo) getIntent().getParcelableExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig");
        text.setText( extension.title );
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Built on handler, so onChange is delivered on that handler's thread. Passing false
        // limits notifications to the exact URI given, not its descendants.
        configObserver = new ConfigObserver( handler );
        getContentResolver().registerContentObserver( com.a.a.a.a.b.a.b.a_4, false, configObserver );

        ReceiverUtil.registerAppReceiver(this, uninstallReceiver, new IntentFilter("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED"));

        // The manager may have been removed while the screen was paused and the receiver
        // unregistered, so the state is checked again here. The extension list is consulted only
        // when the manager is still present.
        if( ! LiveWareInstallChecker.isLiveWareInstalled(this.getApplicationContext()) ){ // already have uninstalled LiveWare.
            finish();
        } else {
            checkConfigInstalled();
        }
    }

    /**
     * Observer for Config provider changes.
     */
    class ConfigObserver extends ContentObserver {
        /**
         * Construct content observer with handler.
         * @param theHandler Handler on which onChange() is delivered.
         */
        public ConfigObserver( Handler theHandler ) {
            super( theHandler );
        }

        /**
         * Called when the observed config provider changes.
         */
        @Override
        public void onChange( boolean selfChange ) {
            super.onChange( selfChange );
            // Queues the check as a separate message on handler rather than running it inside the
            // change callback.
            handler.post( new Runnable() {
                public void run() {
                    checkConfigInstalled();
                }
            } );
        }
    }
}
