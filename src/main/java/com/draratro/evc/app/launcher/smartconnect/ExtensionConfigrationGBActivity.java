/*
 * Builds the extension list screen for older API levels using the activity's own preference
 * methods. The list is inflated from R.xml.ext_config, and populateCategory fills one category:
 * five fixed default entries come first, each replaced by the queried extension with the same
 * package when one exists, followed by every other queried extension in title order. An entry
 * opens ExtensionPreferenceGBActivity when the extension has a configuration class, and the store
 * details page otherwise. onResume registers a content observer and a broadcast receiver and
 * reloads the list, and onPause unregisters both; the observer reloads the list on change, and the
 * receiver closes the screen.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ToggleSwitch;
import com.draratro.evc.app.launcher.settings.MultiLineIconPreference;
import com.draratro.evc.app.launcher.settings.SettingsGBActivity;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("deprecation")
public class ExtensionConfigrationGBActivity extends SettingsGBActivity {

    /**
     * Finishes the activity when the uninstall broadcast arrives; it is registered in onResume and
     * unregistered in onPause.
     */
    LiveWareInstallReceiver receiver;
    /**
     * Created in initPreferences; observer callbacks post reloadPreferences onto its thread.
     */
    Handler handler;

    private String accessoryProductName;

    /**
     * Orders extensions by title ignoring case, with nulls last; objects that are not
     * ExtensionInfo compare equal.
     */
    class ExtensionNameComparator implements Comparator<Object>
    {
        public ExtensionNameComparator()
        {
        }

        public int compare(Object object1, Object object2)
        {
            int retVal = 0;

            if (object1 == null && object2 == null)
            {
                return retVal;
            }

            if (object1 == null)
            {
                return 1;
            }

            if (object2 == null)
            {
                return -1;
            }

            if (object1 instanceof ExtensionInfo)
            {
                retVal = ((ExtensionInfo) object1).title.compareToIgnoreCase(
                        ((ExtensionInfo) object2).title);
            }

            return retVal;
        }
    }

    @Override
    protected void initPreferences(Bundle savedInstanceState) {
        delegate2 = new LiveWareInstallChecker(this);

        addPreferencesFromResource(R.xml.ext_config);

        // Returning false from the click listener leaves the preference's default click handling
        // in place.
        findPreference(getString(R.string.key_pref_connected_accessories))
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    launchMarketSearch();
                    return false;
                }
            });

        populateCategory();

        handler = new Handler();

        // Built here but registered only in onResume.
        receiver = new LiveWareInstallReceiver()
        {
            @Override
            public void onLiveWareUninstalled()
            {
                finish();
            }
        };

    }

    /**
     * Broadcasts a search request carrying the accessory name read from resources; setPackage
     * limits delivery to that one package, so the broadcast is dropped if that package has no
     * receiver for the action.
     */
    public void launchMarketSearch() {
        accessoryProductName = getResources().getString(2131558448);

        Intent intent = new Intent("com.sonyericsson.extras.liveware.MARKET_EXTENSIONS_SEARCH");

        // Add the Accessory Product Name
        intent.putExtra("com.sonyericsson.extras.liveware.extra.ACCESSORY_PRODUCT_NAME",
                accessoryProductName);

        // Target LiveWare Manager.
        intent.setPackage("com.sonyericsson.extras.liveware");

        sendBroadcast(intent);
    }

    private void reloadPreferences()
    {
        // Clearing and re-inflating creates new Preference objects, so the click listener and the
        // category contents have to be set up again.
        getPreferenceScreen().removeAll();

        addPreferencesFromResource(R.xml.ext_config);
        findPreference(getString(R.string.key_pref_connected_accessories))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        launchMarketSearch();
                        return false;
                    }
                });


        populateCategory();

    }

    private void populateCategory() {
        // write a default category
        ArrayList<ExtensionInfo> defaultExtensions = new ArrayList<ExtensionInfo>();
        addDefaultExtensions(defaultExtensions);

        // NotificationQueries supplies the queried extensions; sorting them here sets the order of
        // the entries shown after the defaults.
        ArrayList<ExtensionInfo> extensions = NotificationQueries.getExtensions(this);
        Collections.sort(extensions, new ExtensionNameComparator());

        PreferenceCategory category = (PreferenceCategory)findPreference(
                getString(2131558447));

        // An extension whose package matches a default takes that default's slot, which keeps the
        // fixed position but brings the extension's own data, such as its class name and icon URI.
        // Example: for queried [A, X], where X shares the second default's package, the list shows
        // the defaults with X in slot two, then A.
        for (ExtensionInfo currentExtension : extensions) {

                // The installed flag is a boolean in a shared-preferences file named after the
                // extension's package, and is false when absent.
                currentExtension.installed = getSharedPreferences(currentExtension.packageName,
                        MODE_PRIVATE).getBoolean(getResources().getString(R.string.key_extension_customer_installed), false);

                for (ExtensionInfo defaultExtension : defaultExtensions) {
                    if (currentExtension.packageName.equals( defaultExtension.packageName )) {
                        currentExtension.installed = getSharedPreferences(currentExtension.packageName,
                                MODE_PRIVATE).getBoolean(getResources().getString(R.string.key_extension_customer_installed), false);
                        defaultExtensions.set(defaultExtensions.indexOf(defaultExtension), currentExtension);
                        break;
                    }
                }
        }

        // Defaults are added first, in the order addDefaultExtensions gives them; defaults with no
        // match keep installed set to false.
        for (ExtensionInfo addDefault: defaultExtensions) {
            Preference p =createPreference(addDefault);
            category.addPreference( p);
        }
        for (ExtensionInfo currentExtension : extensions) {

                currentExtension.installed = getSharedPreferences(currentExtension.packageName,
                        MODE_PRIVATE).getBoolean(getResources().getString(R.string.key_extension_customer_installed), false);

                boolean found = false;

                // Skips queried extensions already shown in a default slot, so no extension is
                // listed twice.
                for (ExtensionInfo defaultExtension : defaultExtensions) {
                    if (currentExtension.packageName.equals(defaultExtension.packageName)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    category.addPreference( createPreference(currentExtension) );
                }
        }

    }

    /**
     * Adds five fixed entries with title and package from resources, each marked not installed;
     * their order here is their display order.
     */
    private void addDefaultExtensions(ArrayList<ExtensionInfo> defaults) {
        ExtensionInfo sh20 = new ExtensionInfo();

        sh20.title = getResources().getString(R.string.dtlName);
        sh20.packageName = getResources().getString(R.string.dtlPackageName);
        sh20.installed = false;

        defaults.add(sh20);

        ExtensionInfo stc = new ExtensionInfo();

        stc.title = getResources().getString(R.string.Akira_Drive);
        stc.packageName = getResources().getString(R.string.driPackageName);
        stc.installed = false;

        defaults.add(stc);

        ExtensionInfo bs = new ExtensionInfo();

        bs.title = getResources().getString(R.string.Banana_Swipe);
        bs.packageName = getResources().getString(R.string.bsnPackageName);
        bs.installed = false;

        defaults.add(bs);

        ExtensionInfo ce = new ExtensionInfo();

        ce.title = getResources().getString(R.string.stapleName);
        ce.packageName = getResources().getString(R.string.stpPackageName);
        ce.installed = false;

        defaults.add(ce);

        ExtensionInfo mea = new ExtensionInfo();

        mea.title = getResources().getString(R.string.Momiji);
        mea.packageName = getResources().getString(R.string.mmjPackageName);
        mea.installed = false;

        defaults.add(mea);


    }

    /**
     * Builds one list row: its icon, a summary based on whether a configuration class exists and
     * on the installed flag, and the intent the row opens.
     */
    private Preference createPreference(ExtensionInfo extensionInfo) {
        getTheme();
        Xml.asAttributeSet(getResources().getXml(R.xml.ext_config));
        MultiLineIconPreference p = new MultiLineIconPreference(this);
        try {
            Bitmap origIcon;

            // An icon URI is read through the content resolver; otherwise the known default
            // packages get a bundled icon, and any other package gets the system default app icon.
            if (!TextUtils.isEmpty(extensionInfo.iconUri)) {
                origIcon = BitmapFactory.decodeStream(
                        getContentResolver().openInputStream(Uri.parse(extensionInfo.iconUri)));
            } else if(extensionInfo.packageName.equals(getResources().getString(R.string.dtlPackageName))){
                origIcon = BitmapFactory.decodeResource(getResources(), 2131165289);
            } else if(extensionInfo.packageName.equals(getResources().getString(R.string.driPackageName))){
                origIcon = BitmapFactory.decodeResource(getResources(), 2131165287);
            } else if(extensionInfo.packageName.equals(getResources().getString(R.string.bsnPackageName))){
                origIcon = BitmapFactory.decodeResource(getResources(), 2131165291);
            } else if(extensionInfo.packageName.equals(getResources().getString(R.string.stpPackageName))){
                origIcon = BitmapFactory.decodeResource(getResources(), 2131165288);
            } else if(extensionInfo.packageName.equals(getResources().getString(R.string.mmjPackageName))){
                origIcon = BitmapFactory.decodeResource(getResources(), 2131165290);
            } else {
                origIcon = BitmapFactory.decodeResource(getResources(),
                        android.R.drawable.sym_def_app_icon);
            }
            if (origIcon != null) {
                // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn without density
                // scaling.
                origIcon.setDensity(0);
                p.setIconDrawable(new BitmapDrawable(getResources(), origIcon));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            p.setIconDrawable(null);
        }
        p.setLayoutResource(R.layout.multi_line_preference_ics);

        p.setTitle(extensionInfo.title);
        // With a configuration class, the summary shows enabled or disabled from the installed
        // flag; without one, it says there is nothing to configure.
        if (!TextUtils.isEmpty(extensionInfo.className)) {
            if (extensionInfo.installed) {
                p.setSummary(R.string.ext_detail_enabled);
            } else {
                p.setSummary(R.string.ext_detail_disabled);
            }
        } else {
            p.setSummary(R.string.ext_detail_no_configuration);
        }

        p.setWidgetLayoutResource(R.layout.extension_arrow);


        if (!TextUtils.isEmpty(extensionInfo.className)) {
            Intent i = new Intent();
            i.setClassName(getApplicationContext(), ExtensionPreferenceGBActivity.class.getName());
            // The whole ExtensionInfo is passed as an extra under this key for the configuration
            // screen to read.
            i.putExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig", extensionInfo);
            p.setIntent(i);
        } else {
            // We have no configuration, allow searching for the most appropriate Extension
            Uri marketUri = Uri.parse("market://details?id=" + extensionInfo.packageName);
            Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
            // FLAG_ACTIVITY_NEW_TASK starts the store page in a task of its own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            p.setIntent(i);
        }
        return p;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    GbExtensionObserver observer;

    /**
     * Called when the watched URI changes; the reload is posted to handler so it runs on that
     * handler's thread instead of inside the callback.
     */
    class GbExtensionObserver extends ContentObserver {

        public GbExtensionObserver( Handler handler ) {
            super( handler );
        }

        @Override
        public void onChange( boolean selfChange ) {
            super.onChange( selfChange );

            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadPreferences();

                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters what onResume registered; each resume creates and registers a fresh
        // observer.
        getContentResolver().unregisterContentObserver(observer);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The custom action bar view must contain actionbar_label and an action_bar_on_off
        // ToggleSwitch, or these lookups and casts fail.
        final View actionbarView = getSupportActionBar().getCustomView();
        TextView actionBarLabel = (TextView)actionbarView.findViewById( R.id.actionbar_label);
        actionBarLabel.setText( R.string.software_extensions_label );

        ToggleSwitch onOffSwitch = (ToggleSwitch)actionbarView.findViewById( R.id.action_bar_on_off );
        // The switch starts from the stored enabled flag; the fallback is the string resource
        // parsed by Boolean.valueOf, which gives true only for "true" in any letter case.
        onOffSwitch.setChecked( PreferenceManager.getDefaultSharedPreferences( getApplicationContext() )
                .getBoolean( getString( R.string.pref_key_extension_enabled_status ), Boolean.valueOf( getString( R.string.pref_default_app_enabled_status ) ) ) );

        onOffSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit();
                sp.putBoolean( getString( R.string.pref_key_extension_enabled_status ), isChecked);
                // commit writes the change synchronously before it returns.
                sp.commit();
            }
        } );
    }

    @Override
    protected void onResume() {
        super.onResume();
        observer = new GbExtensionObserver(handler);
        // false means only changes to this exact URI are reported, not changes to its descendants.
        getContentResolver().registerContentObserver(com.a.a.a.a.b.a.b.a_4, false, observer);
        ReceiverUtil.registerAppReceiver(this, receiver, new IntentFilter("com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED"));

        // Registration happens before this check, so when finish leads to onPause there is
        // something to unregister; otherwise the list is rebuilt to pick up changes made while the
        // screen was paused.
        if ( !LiveWareInstallChecker.isLiveWareInstalled( getApplicationContext() ) ) {
            finish();
        } else {
            reloadPreferences();
        }

    }

}
