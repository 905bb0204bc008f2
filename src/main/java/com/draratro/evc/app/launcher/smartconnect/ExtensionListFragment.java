/*
 * Builds a preference screen that lists extensions. onCreate and refreshPreferences both inflate
 * R.xml.settings, hook the find-extensions row to a broadcast that asks the LiveWare manager to
 * search for extensions, and then call populateExtensions. populateExtensions puts five built-in
 * entries first, swapping in the queried record whenever a queried extension has the same package
 * name. It then appends the remaining queried extensions in case-insensitive title order. Each
 * entry's enabled flag comes from a private SharedPreferences file named after its package, and
 * createExtensionPreference turns each record into a row whose icon, summary and click target
 * depend on whether the record has a class name.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Xml;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.settings.MultiLineIconPreference;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads all extensions and displays them using a preference menu.
 */
public class ExtensionListFragment extends PreferenceFragment {

    /**
     * Function to create a preference object from an extension object.
     * @param extension ExtensionInfo object
     * @return Preference created from the extension
     */
    private Preference createExtensionPreference(ExtensionInfo extension) {

        getActivity().getTheme();
        Xml.asAttributeSet(getResources().getXml(R.xml.settings));
        // The icon is picked in this order: the record's icon URI if it is non-empty, else a
        // bundled drawable chosen by comparing the package name with the five built-in extension
        // ids, else the platform's default app icon.
        MultiLineIconPreference preference = new MultiLineIconPreference(getActivity());
        try {
            Bitmap bm;
            if (!TextUtils.isEmpty(extension.iconUri)) {
                // openInputStream throws FileNotFoundException when the URI cannot be opened, and
                // the catch below then leaves this one row without an icon instead of failing the
                // whole list.
                bm = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(Uri.parse(extension.iconUri)));
            } else {
                if(extension.packageName.equals(getResources().getString(R.string.smart_messages_extension_id)))
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.smart_messages_icon);
                else if(extension.packageName.equals(getResources().getString(R.string.smart_calls_extension_id)))
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.smart_calls_icon);
                else if(extension.packageName.equals(getResources().getString(R.string.smart_mail_extension_id)))
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.smart_mail_icon);
                else if(extension.packageName.equals(getResources().getString(R.string.smart_calendar_extension_id)))
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.smart_calendar_icon);
                else if(extension.packageName.equals(getResources().getString(R.string.smart_facebook_extension_id)))
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.smart_facebook_icon);
                else
                    bm = BitmapFactory.decodeResource(getResources(),
                            android.R.drawable.sym_def_app_icon);
            }
            if (bm != null) {
                // DENSITY_NONE stops the bitmap from being rescaled for screen density when it is
                // drawn, so it keeps its decoded pixel size.
                bm.setDensity(Bitmap.DENSITY_NONE);
                preference.setIconDrawable(new BitmapDrawable(getResources(), bm));
            } else {
                // BitmapFactory returns null when the data cannot be decoded, and the row is then
                // shown with no icon.
                preference.setIconDrawable(null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            preference.setIconDrawable(null);
        }

        preference.setLayoutResource(R.layout.smartconnect_preference);

        preference.setTitle(extension.title);
        // A non-empty class name marks the extension as configurable from this app, so its summary
        // shows the stored enabled flag. Records without one, including the built-in placeholders
        // (addDefaultExtensions sets no class name), are labelled not configurable.
        if (!TextUtils.isEmpty(extension.className))
            if (extension.enabled) {
                preference.setSummary(R.string.summary_enabled);
            } else {
                preference.setSummary(R.string.summary_disabled);
            }
        else
            preference.setSummary(R.string.summary_not_configureable);

        preference.setWidgetLayoutResource(R.layout.smartconnect_preference_summary_short);

        // A configurable record opens ExtensionPreferenceICSActivity and passes the whole record
        // as an extra. ExtensionSettingsFragment reads that record back under the same key, so the
        // two key strings must stay identical.
        if (!TextUtils.isEmpty(extension.className)) {
            Intent launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setClassName(getActivity(), ExtensionPreferenceICSActivity.class.getName());
            launchIntent.putExtra("com.draratro.evc.app.launcher.smartconnect.extensionconfig", extension);
            preference.setIntent(launchIntent);
        } else {
            Uri marketUri = Uri.parse("market://details?id=" + extension.packageName); 
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NEW_TASK opens the store page in its own task rather than on this settings stack.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            preference.setIntent(marketIntent);
        }

        return preference;

    }

    /**
     * Must run after R.xml.settings has been inflated, because it adds rows to a category it looks
     * up by key.
     */
    private void populateExtensions() {
        /* The default extensions are listed first, whether installed or not. */
        ArrayList<ExtensionInfo> defaultExtensions = new ArrayList<ExtensionInfo>();
        addDefaultExtensions(defaultExtensions);
        
        // The queried list is sorted before merging, so the rows appended after the built-ins come
        // out in title order whatever their case, e.g. "alpha", "Beta", "gamma".
        ArrayList<ExtensionInfo> extensions = NotificationQueries.getExtensions(getActivity());
        
        //Sorting the extensions based on their title
        Collections.sort(extensions, new TitleComparator());

        PreferenceCategory category = (PreferenceCategory)findPreference(getString(R.string.category_extensions_installed_key));

        // When a queried extension has the same package name as a built-in entry, it replaces that
        // placeholder in place. The entry keeps its built-in position but shows the queried
        // record's title, icon URI, class name and enabled state.
        for (ExtensionInfo extension : extensions) {
            extension.enabled = getActivity().getSharedPreferences(extension.packageName, android.content.Context.MODE_PRIVATE)
                    .getBoolean(getResources().getString(R.string.settings_enabled_key), false);
            for(ExtensionInfo defaultExtension : defaultExtensions )
            {
                if(extension.packageName.equals(defaultExtension.packageName))
                {
                    extension.enabled = getActivity().getSharedPreferences(extension.packageName, android.content.Context.MODE_PRIVATE)
                            .getBoolean(getResources().getString(R.string.settings_enabled_key), false);
                    // indexOf locates the placeholder being iterated. ArrayList.set does not
                    // change the list's structure, so the for-each iterator stays valid, and the
                    // break leaves the inner loop at once.
                    defaultExtensions.set(defaultExtensions.indexOf(defaultExtension), extension);
                    break;
                }
            }
        }
        //Populate the default extensions, replaced by the installed ones where present.
        for (ExtensionInfo defaultExtension : defaultExtensions) {
            // The built-ins are added first, in the fixed order of addDefaultExtensions, whether
            // or not a queried match replaced them.
            category.addPreference(createExtensionPreference(defaultExtension));
        }
        // Populate the rest of the extensions 
        for (ExtensionInfo extension : extensions) {
            extension.enabled = getActivity().getSharedPreferences(extension.packageName, android.content.Context.MODE_PRIVATE)
                    .getBoolean(getResources().getString(R.string.settings_enabled_key), false);
            // A queried extension whose package name equals any entry of the merged built-in list
            // already got its row above. Skipping it here keeps that package from being listed
            // twice.
            boolean addedExtension = false;
            for(ExtensionInfo installedExtension : defaultExtensions)
            {
                if(extension.packageName.equals(installedExtension.packageName))
                {
                    addedExtension = true;
                    break;
                }
            }
            if(!addedExtension)
            {
                category.addPreference(createExtensionPreference(extension));
            }
        }
    }

    /**
     * Function to launch the extension search through the LiveWare manager.
     */
    public void launchExtensionSearch() {
        // The accessory name and extension kind come from string resources and travel as extras so
        // the LiveWare manager can filter its search. setPackage limits delivery of the broadcast
        // to that one package.
        String ACCESSORY_PRODUCT_NAME = getResources().getString(R.string.settings_accessory_name);
        String EXTENSION_KIND = getResources().getString(R.string.settings_smart_apps_kind);
        // Launch extension search for extensions related to the specified accessory
        // and extension kind.
        Intent intent = new Intent("com.sonyericsson.extras.liveware.MARKET_EXTENSIONS_SEARCH");
        intent.putExtra("com.sonyericsson.extras.liveware.extra.ACCESSORY_PRODUCT_NAME", ACCESSORY_PRODUCT_NAME);
        intent.putExtra("com.sonyericsson.extras.liveware.extra.EXTENSION_KIND", EXTENSION_KIND);
        intent.setPackage("com.sonyericsson.extras.liveware");
        getActivity().sendBroadcast(intent);
    }
    
    /**
     * Appends the five built-in extensions to the given list, each with a resource title, a
     * resource package id and enabled set to false. The order of the appends is the order the rows
     * appear on screen.
     */
    public void addDefaultExtensions(ArrayList<ExtensionInfo> extensions)
    {
        ExtensionInfo smartConnectExtension = new ExtensionInfo();
        smartConnectExtension.title = getResources().getString(R.string.smart_messages);
        smartConnectExtension.packageName = getResources().getString(R.string.smart_messages_extension_id);
        smartConnectExtension.enabled = false;
        extensions.add(smartConnectExtension);
        
        ExtensionInfo smartCallsExtension = new ExtensionInfo();
        smartCallsExtension.title = getResources().getString(R.string.smart_calls);
        smartCallsExtension.packageName = getResources().getString(R.string.smart_calls_extension_id);
        smartCallsExtension.enabled = false;
        extensions.add(smartCallsExtension);
        
        ExtensionInfo smartMailExtension = new ExtensionInfo();
        smartMailExtension.title = getResources().getString(R.string.smart_mail);
        smartMailExtension.packageName = getResources().getString(R.string.smart_mail_extension_id);
        smartMailExtension.enabled = false;
        extensions.add(smartMailExtension);
        
        ExtensionInfo smartCalendarExtension = new ExtensionInfo();
        smartCalendarExtension.title = getResources().getString(R.string.smart_calendar);
        smartCalendarExtension.packageName = getResources().getString(R.string.smart_calendar_extension_id);
        smartCalendarExtension.enabled = false;
        extensions.add(smartCalendarExtension);
        
        ExtensionInfo smartFacebookExtension = new ExtensionInfo();
        smartFacebookExtension.title = getResources().getString(R.string.smart_facebook);
        smartFacebookExtension.packageName = getResources().getString(R.string.smart_facebook_extension_id);
        smartFacebookExtension.enabled = false;
        extensions.add(smartFacebookExtension);
    }
    
    /**
     * Function to reload preferences
     */
    public void refreshPreferences() {
        // Clearing the screen before inflating again avoids duplicate categories and rows. The
        // click listener must be attached again because inflation creates new preference objects.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.settings);
        Preference wifiFilter = findPreference(getString(R.string.find_extensions_key));
        wifiFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                launchExtensionSearch();
                // Returning false leaves the click unconsumed, and the search runs only as the
                // broadcast sent by launchExtensionSearch.
                return false;
            }
        });
        populateExtensions();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeats the setup of refreshPreferences, except that there is no removeAll because the
        // screen starts empty.
        addPreferencesFromResource(R.xml.settings);

        Preference wifiFilter = findPreference(getString(R.string.find_extensions_key));
        wifiFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                launchExtensionSearch();
                return false;
            }
        });
        populateExtensions();

    }
    
    /**
     * Orders records by title ignoring case and places null records after non-null ones. Two
     * nulls, or a first argument that is not an ExtensionInfo, compare as equal. For example,
     * "mail" against "Calls" gives a positive value, so Calls sorts first.
     */
    class TitleComparator implements Comparator<Object> {
        public TitleComparator() {
        }

        public int compare(Object object1, Object object2) {
            int compare = 0;
            if ((object1 == null) && (object2 == null)) {
                // both are null
            } else {
                if (object1 == null) {
                    // nulls are sorted last
                    compare = 1;
                } else {

                    if (object2 == null) {
                        // non-null values come before nulls
                        compare = -1;
                    } else {

                        if (object1 instanceof  ExtensionInfo) {
                            String a = ((ExtensionInfo)object1).title;
                            String b = ((ExtensionInfo)object2).title;
                            compare = a.compareToIgnoreCase(b);
                        }
                    }
                }
            }
            return compare;
        }
    }
}
