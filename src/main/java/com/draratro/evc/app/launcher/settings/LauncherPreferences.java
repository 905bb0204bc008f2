/*
 * Adds the launcher's own settings to the shared settings controller. setupPreferences finds each
 * preference through the PreferenceFragment it is given, or else through the hosting
 * PreferenceActivity, then fills in summaries and attaches change listeners. Picking a voice
 * recognition or SMS reply option checks runtime permissions and, on API 23 and later, asks for
 * any that are missing. onResume registers a receiver for Smart Connect install and uninstall
 * broadcasts, and onPause unregisters it; those events, and each resume, post
 * updateSmartExtrasPreference to the main handler. setupPreferences must run before
 * onSettingsChanged, because that method uses the two ListPreference fields that setupPreferences
 * fills.
 */
package com.draratro.evc.app.launcher.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.draratro.evc.app.launcher.AppRemoteApplication;
import com.draratro.evc.app.launcher.NotificationHelper;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.smartconnect.LiveWareInstallReceiver;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.PermissionUtil;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

/**
 * Implements the methods to control Preferences part of the Launcher Application.
 * Especially implements the following operations:
 *  - Retrieve stored Preference data
 *  - Retrieve the user-defined Preference data of the Settings Activity
 *  This class supports reading legacy preference data.
 */
public class LauncherPreferences extends PreferenceActivityBase {
    /**
     * Used for internal logging.
     */
    private static final String tag = LauncherPreferences.class.getSimpleName();

    // the PreferenceFragment holding the preferences, if any
    PreferenceFragment fragment;
    
    /**
     * Filled by setupPreferences, and read by its change listener and by onSettingsChanged.
     */
    private ListPreference voiceRecogPreference; 
    private ListPreference smsPermissionPreference; 
    
    /**
     * Requested together under request code 3 by requestSmsPermissions, although the check before
     * the request tests each permission on its own.
     */
    private String[] smsPermissions = new String[]{Manifest.permission.READ_SMS, 
            Manifest.permission.RECEIVE_SMS, 
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * The same set plus RECORD_AUDIO, requested for SMS reply index 2, which also needs the
     * microphone.
     */
    private String[] smsAudioPermissions = new String[]{Manifest.permission.READ_SMS, 
            Manifest.permission.RECEIVE_SMS, 
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};
    
    /**
     * Bound to the looper of the thread that builds this object. The receiver callbacks and
     * listeners post to it so that preference updates run as later messages, not inside the
     * current callback.
     */
    Handler handler = new Handler();

    // call back for live ware(smart connect) install and uninstall events
    LiveWareInstallReceiver smartConnectListener = new LiveWareInstallReceiver() {
        @Override
        public void onLiveWareUninstalled() {
            // update the UI
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateSmartExtrasPreference();
                }
            });
        }

        @Override
        public void onLiveWareInstalled() {
            // update the UI
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateSmartExtrasPreference();
                }
            });
        }
    };

    /**
     * Set only when a non-null fragment is passed. A later call with null clears fragment but
     * leaves this value in place, so lookups in setupPreferences keep using the earlier fragment.
     */
    private Fragment parentFragment = null;

    /**
     * Constructor
     * @param activity This is the Activity of preference.
     */
    public LauncherPreferences(Activity activity) {
        super(activity);
    }
    
    public static void clearSmartExtrasPref() {
        // The flag is reset to false only from API 26 on, where updateSmartExtrasPreference() also
        // removes the preference from the screen.
        if (!isPreOreo()) {
            Context context = AppRemoteApplication.getAppContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(context.getString(R.string.preference_key_smartextras_enable), false);
            editor.commit();
        }
    }
    /**
     * API 26 is Android Oreo, so this is true on every earlier release.
     */
    public static boolean isPreOreo() {
        return 26 > Build.VERSION.SDK_INT;
    }

    /**
     * Prefers the fragment's screen. Otherwise it uses the activity's screen, but only when the
     * activity is a PreferenceActivity, and it returns null in every other case.
     */
    private PreferenceScreen getPreferenceScreen() {
        PreferenceScreen screen = null;
        if (fragment != null) {
            screen = fragment.getPreferenceScreen();
        } else {
            if (activity != null && activity instanceof PreferenceActivity) {
                screen = ((PreferenceActivity) activity).getPreferenceScreen();
            }
        }
        return screen;
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts a request on API
     * 23 and later and returns false, without waiting for the user's answer.
     */
    private boolean requestRecordAudioPermission() {
        boolean result = true;
        if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            }
            result = false;
        }
        return result;  
    }

    /**
     * Any single missing permission out of the five triggers a request for the whole
     * smsPermissions array. Below API 23 nothing is requested, but the method still returns false.
     */
    private boolean requestSmsPermissions() {
        boolean result = true;
        if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.READ_SMS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.SEND_SMS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS})) {
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(smsPermissions, 3);
            }
            result = false;
        }
        return result;  
    }

    /**
     * Same pattern as requestSmsPermissions with RECORD_AUDIO added; it also uses request code 3.
     */
    private boolean requestSmsAndAudioPermissions() {
        boolean result = true;
        if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.READ_SMS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.SEND_SMS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}) ||
                !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(smsAudioPermissions, 3);
            }
            result = false;
        }
        return result;  
    }
    /**
     * Resets one list to its default, both in the widget and in the default shared preferences.
     * Section 2 is voice recognition and section 3 is SMS reply. Any other section commits an
     * empty edit.
     */
    @Override
    public void onSettingsChanged(int section) {
        super.onSettingsChanged(section);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        
        if (section == 2) {
            voiceRecogPreference.setValue(getStringById(R.string.preference_default_value_voc));
            // The summary comes from entry index 1, not from the entry that matches the default
            // value.
            voiceRecogPreference.setSummary(voiceRecogPreference.getEntries()[1]);
            editor.remove(getStringById(R.string.preference_key_voc));
            editor.putString(getAppContext().getResources().
                    getString(R.string.preference_key_voc), getAppContext().getResources().
                    getString(R.string.preference_default_value_voc));

        } else if (section == 3) {
            smsPermissionPreference.setValue(getStringById(R.string.preference_default_value_sms_reply));
            smsPermissionPreference.setSummary(smsPermissionPreference.getEntries()[0]);
            editor.remove(getStringById(R.string.preference_key_sms_reply));
            editor.putString(getAppContext().getResources().
                    getString(R.string.preference_key_sms_reply), getAppContext().getResources().
                    getString(R.string.preference_default_value_sms_reply));
        }
        // commit writes synchronously, so the reset is stored before this method returns.
        editor.commit();
    }

    /**
     * Obtain all the preference parts into the instance.
     * This also sets the onPreferenceClick listeners of
     * certain preferences.
     * @param fragment This is specified when the method is called from
     *                 the PreferenceFragment in the new API.
     */
    @Override
    public void setupPreferences(Context context, Object fragment) {
        // A non-null fragment must be a PreferenceFragment, or the cast throws ClassCastException.
        if (fragment != null) {
            this.fragment = (PreferenceFragment)fragment;
        } else {
            this.fragment = null;
        }
        if (fragment != null) {
            parentFragment = (Fragment)fragment;
        }

        PreferenceScreen preferenceScreen_Version = null;
        // the version number
        if (parentFragment != null) {
            preferenceScreen_Version =
                    (PreferenceScreen)((PreferenceFragment)parentFragment).findPreference(
                    getStringById(R.string.preference_key_version));
        } else {
            preferenceScreen_Version = 
                    (PreferenceScreen)findPreferenceByKey(getStringById(R.string.preference_key_version));
        }
        String packageName = getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo =
                    getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the package lookup fails, packageInfo stays null and a fixed text is shown instead
        // of a version name.
        if (packageInfo == null) {
            preferenceScreen_Version.setSummary("unknown version");
        } else {
            preferenceScreen_Version.setSummary(packageInfo.versionName);
        }
        
        preferenceScreen_Version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Does any operation here when the Version is clicked. 
                return false;
            }
        });
        // Disabled so that the row only shows the version. The click listener above handles
        // nothing and returns false.
        preferenceScreen_Version.setEnabled(false);

        final Preference preference_keepScreenOn;
        if (parentFragment != null) {
            preference_keepScreenOn =
                    ((PreferenceFragment)parentFragment).findPreference(getStringById(R.string.preference_key_connectsetting));
        } else {
            preference_keepScreenOn =
                    findPreferenceByKey(getStringById(R.string.preference_key_connectsetting));
        }
        // Acts only while launcherControl is connected, that is, between the base class binding in
        // onResume and onPause. The listener returns true in every case, so the switch value is
        // saved even when no notification changes.
        preference_keepScreenOn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (launcherControl != null) {
                    // newValue must be a Boolean, so this key must belong to a two-state
                    // preference.
                    if ((Boolean) newValue) {
                        Intent startIntent = new Intent(Intent.CATEGORY_LAUNCHER);
                        // The notification's intent reopens this same activity class in a new
                        // task.
                        startIntent.setClassName(getPackageName(), activity.getClass().getName());
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startIntent.setAction(Intent.ACTION_MAIN);

                        Notification notification = NotificationHelper.createNotification(
                                LauncherPreferences.this.getAppContext(),
                                R.string.launcher_application_name,
                                R.string.msg_kts_enable,
                                startIntent,
                                "channel_id");
                        // The assignment replaces any flags the helper set, leaving only
                        // FLAG_ONGOING_EVENT, so the user cannot swipe the notification away.
                        notification.flags = Notification.FLAG_ONGOING_EVENT;
                        NotificationHelper.showNotification(LauncherPreferences.this.getAppContext(), notification);

                    } else {
                        NotificationHelper.cancelNotification(LauncherPreferences.this.getAppContext());
                    }
                }
                return true;
            }
        });

        if (parentFragment != null) {
            voiceRecogPreference =
                    (ListPreference)((PreferenceFragment)parentFragment).findPreference(
                    getStringById(R.string.preference_key_voc));
        } else {
            voiceRecogPreference =
                    (ListPreference)findPreferenceByKey(getStringById(R.string.preference_key_voc));
        }
        // getEntry gives the label that matches the stored value, or null when no value matches.
        voiceRecogPreference.setSummary(voiceRecogPreference.getEntry());
        voiceRecogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference lstpreference = (ListPreference)preference;
        
                // newValue must be one of the list's values, because an index of -1 would fall
                // outside getEntries().
                int index = lstpreference.findIndexOfValue((String)newValue);
                preference.setSummary(lstpreference.getEntries()[index]);
                boolean continueSave = true;
                // Index 0 needs no microphone. For any other index, a missing RECORD_AUDIO grant
                // resets the summary to entry 0 and returns false. Returning false rejects the new
                // value, so the stored choice is not updated.
                if (index != 0) {
                    if (!requestRecordAudioPermission()) {
                        preference.setSummary(lstpreference.getEntries()[0]);
                        SharedPreferences.Editor editor = LauncherPreferences.this.voiceRecogPreference.getEditor();
                        editor.remove("VoiceRecogKey");
                        editor.commit();
                        continueSave = false;
                    }
                }

                return continueSave;

            }
        });

        if (parentFragment != null) {
            smsPermissionPreference =
                    (ListPreference)((PreferenceFragment)parentFragment).findPreference(
                    getStringById(R.string.preference_key_sms_reply));
        } else {
            smsPermissionPreference =
                    (ListPreference)findPreferenceByKey(getStringById(R.string.preference_key_sms_reply));
        }
        smsPermissionPreference.setSummary(smsPermissionPreference.getEntry());
        smsPermissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference smsPreference = (ListPreference)preference;
        
                int index = smsPreference.findIndexOfValue((String)newValue);
                preference.setSummary(smsPreference.getEntries()[index]);

                // Index 1 needs the SMS permission set and index 2 needs it plus RECORD_AUDIO.
                // Launcher control is closed only when every needed permission is already granted.
                // The listener still returns true, so the value is saved even while permissions
                // are missing. For example, choosing index 2 with only RECORD_AUDIO missing saves
                // index 2, requests all six permissions, and leaves launcher control open.
                if (index == 1) {
                    if (requestSmsPermissions()) {
                        // Posted so that the close runs after the preference has stored the new
                        // value.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (launcherControl != null) {
                                    launcherControl.close();
                                }                                       
                            }
                        }); 
                    }
                } else {
                    if (index == 2) {   
                        if (requestSmsAndAudioPermissions()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (launcherControl != null) {
                                        launcherControl.close();
                                    }                                       
                                }
                            }); 
                        }
                    }
                }

                return true;
            }
        });
    }
    
    /**
     * Migrate legacy preference data into the current format.
     * A boolean SMS reply setting is converted into its string value.
     */
    @Override
    public void migratePreferences() {
        
        // Reads the same default shared preferences that onSettingsChanged writes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        
        try {
            // Throws ClassCastException only when the key holds a value of another type, such as
            // the old boolean. A missing key returns "non" and nothing is migrated.
            prefs.getString(getStringById(R.string.preference_key_sms_reply), "non");
        } catch (ClassCastException e) {
            // migrate the boolean value to String
            boolean smsPermission = prefs.getBoolean(getStringById(R.string.preference_key_sms_reply), false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(getStringById(R.string.preference_key_sms_reply));
            // For example, a stored true becomes the string preference_value_sms_allow, and false
            // becomes preference_value_sms_off.
            if (smsPermission) {
                editor.putString(getStringById(R.string.preference_key_sms_reply),
                        getStringById(R.string.preference_value_sms_allow));
            } else {
                editor.putString(getStringById(R.string.preference_key_sms_reply),
                        getStringById(R.string.preference_value_sms_off));
            }
            editor.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Both install and uninstall actions go to the same receiver, and each one leads to
        // updateSmartExtrasPreference.
        IntentFilter filter = new IntentFilter("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED");
        filter.addAction("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_INSTALLED");

        // Registered on every resume; the onPause below must unregister it to keep the pair
        // balanced.
        ReceiverUtil.registerAppReceiver(activity, smartConnectListener, filter);

        // refresh the Smart Extras preference through the handler
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Deferred to a later handler message so that it runs after the resume callbacks
                // have returned.
                updateSmartExtrasPreference();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this relies on the registration made in onResume.
        activity.unregisterReceiver(smartConnectListener);
    }

    public void updateSmartExtrasPreference() {
        // remove the Smart Extras preference on Oreo and later
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        
        // The preference found under this key must be a TandemSmartExtrasPreference, or the cast
        // throws.
        TandemSmartExtrasPreference smartExtrasPreference;
        if (fragment != null) {
            smartExtrasPreference =
                    (TandemSmartExtrasPreference)fragment.findPreference(
                    getStringById(R.string.preference_key_smartextras_enable));
        } else {
            smartExtrasPreference =
                    (TandemSmartExtrasPreference)findPreferenceByKey(getStringById(R.string.preference_key_smartextras_enable));
        }
        // From API 26 on, the preference is removed the first time this runs, so later calls find
        // nothing and stop here.
        if (smartExtrasPreference == null) {
            // do nothing if the preference does not exist
        } else {
            if (isPreOreo()) {
                smartExtrasPreference.refreshState();
            } else {
                if (preferenceScreen != null) {
                    // Takes the entry off the screen only; the stored flag is reset by
                    // clearSmartExtrasPref.
                    preferenceScreen.removePreference(smartExtrasPreference);
                }
            }
        }
    }
    
    /**
     * Executes command on remote device delayed by 300 ms.
     */
    public void sendConnectSettingInfoDelayed() {
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // launcherControl is null before the service connects and after onPause, so in
                    // those states the delayed call only logs.
                    if (launcherControl == null) {
                        Logger.debug(tag, "sendConnectSettingInfo is null");
                    } else {
                        launcherControl.close();
                    }
                }
            }, 300); 
    }
}
