/*
 * Hosts the extension list for newer API levels as an ExtensionListFragment tagged
 * "ConfigFragment". While the activity is resumed, a content observer and an uninstall receiver
 * are registered: a change to the watched URI refreshes the fragment on the handler's thread, and
 * the uninstall broadcast finishes the activity, as does a missing install at resume time. The
 * action bar switch reads and writes the same stored enabled flag, using a ToggleSwitch below ICS
 * and a platform Switch otherwise.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ToggleSwitch;
import com.draratro.evc.app.launcher.settings.SettingsICSActivity;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

public class ExtensionConfigrationICSActivity extends SettingsICSActivity {

    LiveWareInstallReceiver receiver;
    Handler handler;

    @Override
    protected void showSettingsFragment( Bundle savedInstanceState )
    {
        delegate3 = new LiveWareInstallChecker( this );

        // Only a fresh start adds the fragment; after recreation the FragmentManager restores it
        // under the same tag.
        if ( savedInstanceState == null ) {
            ExtensionListFragment extensionListFrag = new ExtensionListFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace( android.R.id.content, extensionListFrag, "ConfigFragment" );
            ft.addToBackStack( null );
            ft.commit();
        }

        handler = new Handler();

        // Created here but registered only while the activity is resumed.
        receiver = new LiveWareInstallReceiver() {

            @Override
            public void onLiveWareUninstalled() {
                finish();
            }
        };
    }

    /**
     * Looks the fragment up by its tag; it must already be attached, or the call on it throws
     * NullPointerException.
     */
    void refreshFragment() {
        FragmentManager fm = getFragmentManager();
        ExtensionListFragment fragment = (ExtensionListFragment) fm.findFragmentByTag( "ConfigFragment" );
        fragment.refreshPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    IcsExtensionObserver observer;

    class IcsExtensionObserver extends ContentObserver {

        public IcsExtensionObserver(Handler handler) {
            super( handler );
        }

        /**
         * Posting moves the refresh onto handler's thread instead of running it inside the
         * observer callback.
         */
        @Override
        public void onChange( boolean selfChange ) {
            super.onChange( selfChange );

            handler.post( new Runnable() {
                @Override
                public void run() {
                    refreshFragment();

                }
            } );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the observer and receiver registered in onResume.
        getContentResolver().unregisterContentObserver(observer);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate( savedInstanceState );
        // The custom action bar view must contain actionbar_label and action_bar_on_off, and the
        // on/off view's type must match the cast chosen below.
        final View actionbarView = getSupportActionBar().getCustomView();
        TextView actionBarLabel = (TextView)actionbarView.findViewById( R.id.actionbar_label);
        actionBarLabel.setText( R.string.software_extensions_label );


        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // below ICS the on/off control is a ToggleSwitch instead of a Switch
            ToggleSwitch mToggleSwitch = (ToggleSwitch) actionbarView.findViewById(R.id.action_bar_on_off);

            mToggleSwitch.setChecked( PreferenceManager.getDefaultSharedPreferences( getApplicationContext() )
                    .getBoolean( getString( R.string.pref_key_extension_enabled_status ), Boolean.valueOf( getString( R.string.pref_default_app_enabled_status ) ) ) );

            mToggleSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                    SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit();
                    sp.putBoolean( getString( R.string.pref_key_extension_enabled_status ), isChecked);
                    sp.commit();
                }
            } );
        } else {
            Switch onOffSwitch = (Switch) actionbarView.findViewById(R.id.action_bar_on_off);

            // Both branches read the flag with the string resource as default and commit each
            // change at once.
            onOffSwitch.setChecked( PreferenceManager.getDefaultSharedPreferences( getApplicationContext() )
                    .getBoolean( getString( R.string.pref_key_extension_enabled_status ), Boolean.valueOf( getString( R.string.pref_default_app_enabled_status ) ) ) );

            onOffSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                    SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit();
                    sp.putBoolean( getString( R.string.pref_key_extension_enabled_status ), isChecked);
                    sp.commit();
                }
            } );
        }




    }

    @Override
    protected void onResume() {
        super.onResume();
        observer = new IcsExtensionObserver(handler);
        // Only changes to this exact URI are reported.
        getContentResolver().registerContentObserver(com.a.a.a.a.b.a.b.a_4, false, observer);
        ReceiverUtil.registerAppReceiver(this, receiver, new IntentFilter("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED"));

        // Registration comes before this check, so the onPause that follows finish has both to
        // unregister; otherwise the fragment is refreshed to show changes made while the screen
        // was paused.
        if ( !LiveWareInstallChecker.isLiveWareInstalled( getApplicationContext() ) ) {
            finish();
        } else {
            refreshFragment();
        }
    }
}
