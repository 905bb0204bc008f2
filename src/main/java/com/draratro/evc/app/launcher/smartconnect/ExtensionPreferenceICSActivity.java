/*
 * Fragment-based counterpart of the extension settings screen: it shows an
 * ExtensionSettingsFragment and finishes when the extension named by the extensionconfig extra
 * leaves the extension list or the manager app is removed. showSettingsFragment creates the
 * handler and the uninstall receiver. onResume registers a ConfigObserver on that handler plus the
 * receiver, then checks both conditions. onPause unregisters both, so they are watched between
 * resume and pause.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.settings.PreferenceActivityBase;
import com.draratro.evc.app.launcher.settings.SettingsICSActivity;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ExtensionPreferenceICSActivity extends SettingsICSActivity {
    
    /**
     * Created in showSettingsFragment and used by ConfigObserver to post checks; it must exist
     * before onResume builds the observer.
     */
    Handler handler;
    /**
     * Finishes the activity when the manager-uninstalled broadcast arrives.
     */
    LiveWareInstallReceiver uninstallReceiver;
    /**
     * Replaced on every resume, so the instance unregistered in onPause is the one most recently
     * registered.
     */
    ConfigObserver configObserver;
    
    /**
     * Finishes unless some entry of the current extension list has the same package name as the
     * launch extra, so an empty list also closes the screen.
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
    protected void showSettingsFragment(Bundle savedInstanceState) {
        delegate3 = new PreferenceActivityBase( this );
        // Only on a fresh start; after a recreation the fragment manager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            ExtensionSettingsFragment settingsFrag = new ExtensionSettingsFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(android.R.id.content, settingsFrag, "PreferenceFragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        
        handler = new Handler();
        uninstallReceiver = new LiveWareInstallReceiver() {
            public void onLiveWareUninstalled() {
                finish();
            };
        };
    }
    
    @Override
    protected void onPause() {
        
        getContentResolver().unregisterContentObserver(configObserver);
        unregisterReceiver(uninstallReceiver);
        
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The custom view must already be set and contain an action_bar_text TextView, which
        // receives the extension title.
        View actionBarView = getSupportActionBar().getCustomView();
        TextView text = (TextView) actionBarView.findViewById( R.id.action_bar_text );
        ExtensionInfo extension = (ExtensionInfo) getIntent().getParcelableExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig");
        text.setText( extension.title );
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        configObserver = new ConfigObserver( handler );
        // Built on handler, so changes at this exact URI are delivered on the handler's thread.
        getContentResolver().registerContentObserver( com.a.a.a.a.b.a.b.a_4, false, configObserver );
        
        ReceiverUtil.registerAppReceiver(this, uninstallReceiver, new IntentFilter("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED"));

        // Rechecks the manager state on every resume because the receiver was not listening while
        // paused.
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
            // The config check runs as a separate message after this callback returns.
            handler.post( new Runnable() {
                public void run() {
                    checkConfigInstalled();
                }
            } );
        }
    }
}
