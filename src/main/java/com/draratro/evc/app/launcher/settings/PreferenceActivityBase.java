package com.draratro.evc.app.launcher.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.ModeMessage;
import com.draratro.evc.app.launcher.OnOffMessage;
import com.draratro.evc.app.launcher.TandemActivity;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.util.Logger;

/**
 * Base class for Preference Fragment operations. 
 *
 */
public class PreferenceActivityBase {
    // This is the Activity for preference.
    protected Activity activity = null;

    // LauncherControl manager class
    protected LauncherListener launcherControl = null;
    protected String label = null;
    /**
     * Set by cancel() and cleared by onResume() when it binds. While it is true, the service-ready
     * message does not report the top menu as foreground.
     */
    protected boolean finishing = false;
    
    // result code
    protected int resultCode = Activity.RESULT_OK;
    
    
    // the object used to control binder to Evc Service.
    private TandemServiceConnection appControlManager = new TandemServiceConnection();
    
    // Handler used by appControlManager (Normally this is handled in onResume().
    // But this can be executed after onResume() as bind method is used.)
    private Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message 16 is acted on. It takes the first component from the connection,
                // registers controlListener on it and, unless cancel() ran first, reports the top
                // menu as foreground.
                case TandemServiceConnection.ServiceState.CONNECT:
                    // execute following when service is ready.
                    launcherControl = appControlManager.getLauncherListener();
                    launcherControl.setHandler(controlListener);
                    if (!finishing) {
                        launcherControl.setStatusListener(
                                LauncherListener.AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND);
                    }
                    break;
                default:
                    // ignore
                    break;
            }
        }
    };
    

    // event handler for launcher commands.
    private AppEventHandler controlListener = new AppEventHandler() {
        @Override
        public void process(Intent intent) {
            startInterruptActivity(intent);
        }
          
        @Override
        public void process(OnOffMessage msg) {
            if (msg == null) {
                Logger.error("PreferenceActivityBase", "OnReqLauncherControl() LauncherControl instance is NULL.");
                
            } else {
                switch (msg.getEnabledState()) {
                // State 0 finishes the screen with result 1, but only while launcherControl is
                // set, that is, between the service-ready message and onPause(). Any other state
                // is only logged.
                case 0:
                    if (launcherControl != null) {
                        resultCode = 1;
                        setResultCode(resultCode);
                        finishActivity();
                    }
                    break;
                default:
                    Logger.error("PreferenceActivityBase", "OnLauncherControl() Unknown Req Type");
                }
            }
        }

        @Override
        public void process(final ModeMessage msg) {
            if (msg == null) {
                Logger.error("PreferenceActivityBase", "OnReqLauncherOnOff() LauncherOnOff instance is NULL.");
                
            } else if (1 == msg.getMode()) {
                // Mode 1 finishes the screen with result 2. Other modes are ignored without
                // logging.
                Logger.debug("PreferenceActivityBase", "OnReqLauncherOnOff() Launcher OFF....");
                resultCode = 2;
                setResultCode(resultCode);
                finishActivity();
            }
        }
    };

    
    /**
     * Constructor
     * @param activity
     */
    public PreferenceActivityBase(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Start to run interruption activity.
     * @param intent This is the intent from smartphone.
     */
    private void startInterruptActivity(Intent intent) {
        // The incoming intent is reused, so its extras reach TandemActivity. Its class and action
        // are overwritten, and setFlags() replaces every flag it carried before
        // CLEAR_WHEN_TASK_RESET is added.
        intent.setClass(getAppContext(), TandemActivity.class);
        intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    
    /**
     * 
     * @param key
     * @return
     */
    Preference findPreferenceByKey(CharSequence key) {
        // The activity must be a PreferenceActivity, or the cast throws ClassCastException. After
        // detachActivity() this returns null.
        return activity == null ? (null) : ((PreferenceActivity)activity).findPreference(key);
    }

    /**
     * Releases the reference to the activity.
     */
    public void detachActivity() {
        activity = null;
    }
    
    public void onSettingsChanged(int section) {

    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 17 to 20 the child's result is kept. onResume() then passes it back
        // and finishes this screen unless it is OK or CANCELED. For example, a child returning 1
        // closes this screen with 1.
        switch (requestCode) {
        case 17:
        case 18:
        case 19:
        case 20:
            this.resultCode = resultCode;
            break;
        default:
            break;
        }
    }
    
    /**
     * Obtain all the preference parts into the instance.
     * This also sets the onPreferenceClick listeners of
     * certain preferences.
     * @param fragment This is specified when the method is called from
     *                 the PreferenceFragment in the new API.
     */
    public void setupPreferences(Context context, Object fragment) {
        
    }
    
    /**
     * Happens when KeyDown callback method is called.
     * @param event the key event
     * @return TRUE if the key is the menu key / FALSE if not
     */
    public boolean isMenuKey(KeyEvent event) {
        int key = event.getKeyCode();
        return (KeyEvent.KEYCODE_MENU == key) ? (true) : (false);
    }
    
    /**
     * Handles the selection of the home menu item.
     * @param item the selected menu item
     * @return TRUE if the event is successfully handled.
     */
    public boolean handleHomeSelected(MenuItem item) {
        boolean ret = false;
        
        switch (item.getItemId()) {
          case android.R.id.home:
              Intent intent = new Intent(activity, TandemActivity.class);
              // Both branches do the same thing. The screen finishes with result 0
              // (RESULT_CANCELED), and the item is reported as handled either way.
              if (NavUtils.shouldUpRecreateTask(activity, intent)) {
                  setResultCode(0);
                  finishActivity();
              } else {
                  setResultCode(0);
                  finishActivity();
              }
              ret = true;
              break;
        }
        return ret;
    }
    
    public void migratePreferences() {
        
    }
    
    // set the result of the activity
    void setResultCode(int resultCode) {
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }
    
    // get a string resource of the activity
    String getStringById(int id) {
        return (activity == null) ? (null) : (activity.getString(id));
    }
    
    //**********************************************************************************
    // Process of controlling intermediate activities
    //**********************************************************************************

    public void onResume() {
        Logger.error("PreferenceActivityBase", "onResume");
        // A result other than OK (-1) or CANCELED (0) is passed back and the screen finishes
        // without binding. This covers 1 or 2 from the launcher handlers, or a child result.
        // Binding happens only on the normal path.
        if (resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_OK) {
            setResultCode(resultCode);
            finishActivity();
            
        } else {
            appControlManager.bind(getAppContext(), controlHandler);
            // This is reset on every bind, so a screen resumed after cancel() reports foreground
            // again once the service is ready.
            finishing = false;
        }
    }
    
    public void onPause() {
        Logger.error("PreferenceActivityBase", "onPause");
        // The background status is skipped only when the pause comes from an orientation change.
        // The listener is still removed and the connection unbound on every pause. The activity
        // must not be detached yet.
        boolean configChanged = ((activity.getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);

        if (!configChanged) {
            if (launcherControl != null) {
                launcherControl.setStatusListener
                        (LauncherListener.AppControlStatus.APP_CONTROL_TOP_MENU_BACKGROUND);
            }
        }
        
        if (launcherControl != null) {
            launcherControl.removeHandler(controlListener);
        }
        appControlManager.unbind(getAppContext());
        // This is cleared so the launcher handlers and the posted runnables ignore events until
        // the next service-ready message.
        launcherControl = null;
    }

    public void cancel() {
        // Marks the screen as finishing so a late service-ready message does not report
        // foreground. The result becomes 0.
        finishing = true;
        setResultCode(0);
    }

    public boolean isDebuggable() {
        boolean debuggable = false;
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(getPackageName(), 0);
            // This is true only when FLAG_DEBUGGABLE is set. If the package lookup fails, it stays
            // false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch(PackageManager.NameNotFoundException e) {
            /* debuggable variable will remain false */
        }
        return debuggable;
    }

    /* Method indirected to catch null exception when activity is already destroyed */
    // finish the activity
    void finishActivity() {
        // The null guard lets late callbacks run safely after detachActivity(). The helpers below
        // likewise return null once the activity is released.
        if (activity != null) {
            activity.finish();
        }
    }
    
    Context getAppContext() {
        return activity == null ? (null) : (activity.getApplicationContext());
    }
    
    PackageManager getPackageManager() {
        return activity == null ? (null) : (activity.getPackageManager());
    }
    
    String getPackageName() {
        return activity == null ? (null) : (activity.getPackageName());
    }
}
