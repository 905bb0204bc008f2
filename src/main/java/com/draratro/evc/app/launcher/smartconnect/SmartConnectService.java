/*
 * A foreground service that watches content URIs and rebroadcasts new notification events from
 * enabled extensions inside this app. onStartCommand builds a session when none is active: it
 * stores icon and label per extension, reads each package's private preferences to decide which
 * are enabled, loads the sources of enabled packages and registers content observers. When the
 * event observer fires, handleNewEvents queries events newer than the SyncState timestamp, fills
 * in icon, name and notice type, broadcasts them and advances the timestamp. A preference listener
 * turns an enabled switch change into a source reload. Observers use the main-thread handler from
 * onCreate, so their callbacks run alongside the lifecycle methods.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.draratro.evc.app.launcher.AppRemoteApplication;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SmartConnectService extends Service {

    protected static final Uri sourceUri =
        Uri.parse("content://com.sonyericsson.extras.liveware.asf.experience");

    /**
     * One source row kept by reloadSources; sourceId is the row id narrowed to int, and its
     * decimal string is the key in sourceIdToPackage.
     */
    class SourceEntry {
        int sourceId;
        String sourceName;
        String packageName;
        String extensionSpecificId;
    }

    /**
     * Display data per extension package, copied into each event by applyEventMetadata; iconId
     * holds the extension's icon URI string.
     */
    class ExtensionState {
        String iconId;
        String label;
    }

    /**
     * Holds sources of enabled packages only; it is refilled by reloadSources and passed to every
     * event query.
     */
    ArrayList<SourceEntry> sources;
    /**
     * Maps a decimal source id to its package, for example "7" to the package of source row 7, so
     * an event can be tied to its extension.
     */
    private HashMap<String, String> sourceIdToPackage;
    /**
     * Used as a set: key and value are both the package name, and buildPackageFilter turns the
     * entries into a SQL filter.
     */
    private HashMap<String, String> enabledPackages;
    /**
     * Package name to display state, read by applyEventMetadata inside a block synchronized on
     * this map.
     */
    private HashMap<String, ExtensionState> extensionStates;

    /**
     * Reverse lookup from a registered preferences object to its package, so the single shared
     * listener can tell which extension changed.
     */
    private Map<SharedPreferences, String> prefsToPackage;
    /**
     * Maps source-type string resources to 1 through 5; applyEventMetadata looks it up by package
     * name and uses 0 when nothing matches.
     */
    private HashMap<String, Integer> noticeTypes;
    /**
     * One listener for every package; the same instance must be passed when unregistering.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private final String logTag = this.getClass().getSimpleName();

    /**
     * Each observer field is null while not registered, which lets unregisterObservers skip the
     * ones it never registered.
     */
    private EventObserver eventObserver = null;
    private SourceListObserver sourceListObserver = null;
    private SourceObserver sourceObserver = null;

    /**
     * Created in onCreate on the main thread; every content observer delivers onChange through it.
     */
    Handler handler;

    /**
     * Holds the timestamp from which new events are queried. advanceLastTime only moves it
     * forward, while setLastTime may set any value, as onStartCommand does with the current time.
     * The knownIds map is read per source by getKnownId.
     */
    class SyncState {
        HashMap<String, Long> knownIds;
        long lastTime;

        public SyncState() {
            lastTime = 0;
            resetKnownIds();
        }

        /**
         * Looks up the key SourceID plus the decimal id, for example SourceID12 for id 12, and
         * returns -1 when the key is missing or maps to null.
         */
        long getKnownId(Context context, long sourceID) {
            long retVal = -1;
            String id = "SourceID" + Long.toString(sourceID);
            if (!knownIds.containsKey(id)) return retVal;

            Long data = knownIds.get(id);
            if (data != null) retVal = data.longValue();
            return retVal;
        }

        void resetKnownIds() {
            knownIds = new HashMap<String, Long>();
            return;
        }

        void setLastTime(long newest) {
            Logger.debug(logTag, Logger.callerMethodName() + " " + String.valueOf(newest));
            lastTime = newest;
        }

        /**
         * Keeps the maximum: with lastTime 1000, newest 900 leaves 1000 and newest 1200 sets 1200.
         */
        void advanceLastTime(Context context, long sourceID, long newest) {
            // Keep the latest timestamp
            if(lastTime < newest) {
                Logger.debug(logTag, Logger.callerMethodName() + " " + String.valueOf(newest));
                lastTime = newest;
            }
        }

        long getLastTime(){
            Logger.debug(logTag, Logger.callerMethodName() + " " + String.valueOf(lastTime));
            return lastTime;
        }
    }

    /**
     * The single SyncState created in onCreate, whose timestamp bounds every event query.
     */
    SyncState knownIds = null;

    /**
     * Finds the source config by name and extension-specific id. When no id is stored for its row
     * (getKnownId gives -1), or the newest published time is below the stored one, it offers that
     * time to advanceLastTime, which ignores values below the current timestamp.
     */
    private void updateKnownId( SourceEntry entry ) {
        Logger.error(logTag, Logger.callerMethodName());
        Logger.error(logTag, entry.sourceId + " " + entry.sourceName + " " + entry.extensionSpecificId);
        ExtensionConfig e = NotificationQueries.getSource( this, entry.sourceName, entry.extensionSpecificId);
        if (e != null) {
            Logger.error(logTag, e.title + " " + e.helpUrl);
            long prevKnownId = knownIds.getKnownId( this, e.rowId );
            //Get latest timestamp
            long newest = NotificationQueries.getLatestPublishedTime(this, e.title, entry.extensionSpecificId);
            if ((prevKnownId == -1) || (newest < prevKnownId)) {
                knownIds.advanceLastTime(this, e.rowId, newest);
                Logger.error(logTag, Logger.callerMethodName() + " " + entry.sourceName + " Last known id is " + String.valueOf(newest));
            }
            else {
                Logger.debug(logTag, Logger.callerMethodName() + " " + entry.sourceName + " Last known id was already set: " + String.valueOf(prevKnownId));
            }
        }
        else {
            Logger.debug(logTag, "Source was not found.");
        }
    }

    /**
     * Opens the package's private preferences file, the one the extension settings screens write
     * to. It records which package the file belongs to and attaches the shared listener.
     */
    private void registerPreferences( String packageName ) {
        Logger.error(logTag, Logger.callerMethodName() + " " + packageName);
        SharedPreferences preferences = getSharedPreferences( packageName, MODE_PRIVATE);
        prefsToPackage.put(preferences, packageName);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{

        @Override
        public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

            Logger.error(logTag, Logger.callerMethodName());

            // The lookup relies on receiving the same SharedPreferences object that
            // registerPreferences stored as the key.
            String packageName = prefsToPackage.get(sharedPreferences);

            // Only the enabled key matters; changes to any other key in the file are ignored.
            if (getResources().getString(R.string.settings_enabled_key).equals(key)) {
                boolean enabled = readEnabledPreference( sharedPreferences );
                setPackageEnabled( packageName, enabled );
                return;
            }
        }

    }

    /**
     * Adds or removes the package from the enabled set, then rebuilds the sources and reruns the
     * per-source timestamp check, so a newly enabled package's sources join the next event query.
     */
    private void setPackageEnabled( String packageName, boolean enable ) {

        Logger.error(logTag, Logger.callerMethodName());

        if( enable ) {
            enabledPackages.put( packageName, packageName );
        } else {
            enabledPackages.remove( packageName );
        }
        reloadSources();
        checkAllSources();
    }

    /**
     * For each event, resolves its source id to a package through sourceIdToPackage, copies that
     * package's icon and label, and sets noticeType from noticeTypes. Example: source 7 maps to
     * package p, and with no noticeTypes entry for p the event gets noticeType 0. The package must
     * have an ExtensionState, since its fields are read directly.
     */
    private void applyEventMetadata( ArrayList<SmartExtraEvent> events ) {
        if (events.size() == 0) return;
        synchronized( extensionStates ) {
            for( SmartExtraEvent e : events ) {
                String pkg = sourceIdToPackage.get(Integer.toString(e.sourceId));
                ExtensionState es = extensionStates.get( pkg );
                e.extensionIcon = es.iconId;
                e.extensionName = es.label;
                Integer t = noticeTypes.get( pkg );
                if( t == null ) {
                    e.noticeType = 0;
                } else {
                    e.noticeType = t;
                }
            }
        }
    }

    /**
     * Defaults to false, so a package whose file lacks the enabled key counts as disabled.
     */
    private boolean readEnabledPreference( SharedPreferences preferences) {

        Logger.error(logTag, Logger.callerMethodName());
        return preferences.getBoolean(getResources().getString(R.string.settings_enabled_key), false );
    }

    /**
     * Clears both source structures first, so with no enabled package the lists stay empty and
     * later event queries run over no sources.
     */
    private void reloadSources() {

        Logger.error(logTag, Logger.callerMethodName());

        sources.clear();
        sourceIdToPackage.clear();

        // With no enabled packages there are no sources.
        String filter = buildPackageFilter();
        if( filter == null ) {
            return;
        }

        Collection<ExtensionConfig> sourceConfigs = NotificationQueries.getSources( this, filter );
        for( ExtensionConfig config : sourceConfigs ) {
            SourceEntry entry = new SourceEntry();
            // Narrowed from long to int; the string form of this value is what sourceIdToPackage
            // is keyed by.
            entry.sourceId = (int) config.rowId;
            // The source columns arrive in ExtensionConfig fields: title holds the source name,
            // helpUrl the extension-specific id and marketUrl the package name.
            entry.sourceName = config.title;
            entry.extensionSpecificId = config.helpUrl;
            entry.packageName = config.marketUrl;
            sources.add( entry );
            sourceIdToPackage.put( Integer.toString( entry.sourceId ), entry.packageName );
        }
    }

    /**
     * Offers the source's newest published time to advanceLastTime with no further test, so the
     * shared timestamp becomes the larger of the two; a source that cannot be found is skipped.
     */
    private void saveKnownId( SourceEntry entry ) {
        Logger.error(logTag, Logger.callerMethodName());
        ExtensionConfig e = NotificationQueries.getSource( this, entry.sourceName, entry.extensionSpecificId);
        if (e != null) {
            //Get latest timestamp
            long newest = NotificationQueries.getLatestPublishedTime(this, e.title, entry.extensionSpecificId);
            knownIds.advanceLastTime(this, e.rowId, newest);
            Logger.error(logTag, Logger.callerMethodName() + " " + entry.sourceName + " Last known id is now " + String.valueOf(newest));
        }
    }

    /**
     * Sends only non-empty lists, addressed to this app's package and limited to receivers that
     * hold the notification message permission.
     */
    private void broadcastEvents( ArrayList<SmartExtraEvent> events ) {
        Logger.error(logTag, Logger.callerMethodName());
        try {
            if (events.size() != 0) {
                Intent intent = new Intent();
                intent.setPackage("com.draratro.evc.app.launcher");
                intent.setAction("ACTION_UPDATE_SMARTEXTRA_EVENT");
                intent.putExtra("UPDATE_SMARTEXTRA_EVENT", events);
                sendBroadcast(intent, "com.draratro.evc.app.launcher.NOTIFICATION_MESSAGE_PERMISSION" );
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Builds a SQL selection with one equality per enabled package joined by OR. Example: packages
     * a and b give packageName='a' OR packageName='b'. The order follows HashMap iteration, and
     * null means no package is enabled.
     */
    private String buildPackageFilter() {

        Logger.error(logTag, Logger.callerMethodName());

        String filter = null;
        if( enabledPackages.size() == 0 ) {
            filter = null;
        } else {
            Set<String> packageNames = enabledPackages.keySet();
            Iterator<Entry<String, String>> iterator = enabledPackages.entrySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                sb.append("packageName='"+iterator.next().getValue()+"'");
                if (iterator.hasNext()) {
                    sb.append(" OR ");
                }
            }
            filter = sb.toString();
        }

        return filter;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(logTag, Logger.callerMethodName());

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.smartconnect_service_notification);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId("channel_id");
        }else{
            builder.setPriority(Notification.PRIORITY_MIN);
        }

        Notification notification = builder.build();
        // Uses id 1 like onStartCommand, so each later call replaces this notification instead of
        // adding one.
        startForeground(1, notification);

        knownIds = new SyncState();
        handler = new Handler();
        sources = new ArrayList<SourceEntry>();

        prefsToPackage = new HashMap<SharedPreferences, String>();
        preferenceListener = new PreferenceChangeListener();

        enabledPackages = new HashMap<String, String>();
        extensionStates = new HashMap<String, SmartConnectService.ExtensionState>();
        sourceIdToPackage = new HashMap<String, String>();

        noticeTypes = new HashMap<String, Integer>();
        initNoticeTypes();
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, Logger.callerMethodName());

        stopForeground(true);

        if( observing ) {
            Set<Entry<SharedPreferences, String>> entries = prefsToPackage.entrySet();
            for( Entry<SharedPreferences, String> entry : entries ) {
                entry.getKey().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            }
            LwmDatabaseHelper.setAccessoryConnected(getContentResolver(), false);
            prefsToPackage.clear();

            unregisterObservers();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.smartconnect_service_notification);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId("channel_id");
        }else{
            builder.setPriority(Notification.PRIORITY_MIN);
        }

        Notification notification = builder.build();
        startForeground(1, notification);

        try {
            Logger.debug(logTag, Logger.callerMethodName());

            // A sticky restart delivers a null intent, which is treated as having no action.
            String action = ( intent != null ) ? intent.getAction() : null;

            if( action != null ) {
                if( action.equals( "com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_INSTALLED" )){
                    // Teardown after install happens only when registration newly succeeds; an app
                    // already registered keeps its current session.
                    if( ! ((AppRemoteApplication)getApplication()).isRegistered() ){
                        if( ((AppRemoteApplication)getApplication()).registerApp() ){
                            if( observing ) {
                                Set<Entry<SharedPreferences, String>> entries = prefsToPackage.entrySet();
                                for( Entry<SharedPreferences, String> entry : entries ) {
                                    entry.getKey().unregisterOnSharedPreferenceChangeListener(preferenceListener);
                                }
                                LwmDatabaseHelper.setAccessoryConnected(getContentResolver(), false);
                                prefsToPackage.clear();

                                unregisterObservers();

                                // Clearing observing makes the block below build a fresh session
                                // in this same call.
                                observing = false;
                            }
                        }
                    }
                } else if( action.equals( "com.draratro.evc.app.launcher.smartconnect.ACTION_LWM_UNINSTALLED" ) ){
                    ((AppRemoteApplication)getApplication()).setRegistered( false );
                    if( observing ) {
                        Set<Entry<SharedPreferences, String>> entries = prefsToPackage.entrySet();
                        for( Entry<SharedPreferences, String> entry : entries ) {
                            entry.getKey().unregisterOnSharedPreferenceChangeListener(preferenceListener);
                        }
                        LwmDatabaseHelper.setAccessoryConnected(getContentResolver(), false);
                        prefsToPackage.clear();

                        unregisterObservers();

                        observing = false;
                    }
                }
            }

            if( !observing ) {

                // Starting the window at the current time leaves out events published before the
                // session began.
                long begin;
                Calendar cal = Calendar.getInstance();
                begin = cal.getTimeInMillis();
                knownIds.setLastTime( begin );

                ArrayList<ExtensionInfo> extensions = NotificationQueries.getExtensions( this );
                synchronized( extensionStates ) {
                    extensionStates.clear();
                    for( ExtensionInfo extension : extensions ) {
                        SharedPreferences preferences =
                            getSharedPreferences( extension.packageName, MODE_PRIVATE);
                        ExtensionState state = new ExtensionState();
                        state.iconId = extension.iconUri;
                        state.label = extension.title;
                        extensionStates.put( extension.packageName, state );
                        // enabledPackages is not cleared between sessions, so disabled packages
                        // must be removed explicitly.
                        if( readEnabledPreference( preferences ) ) {
                            enabledPackages.put( extension.packageName, extension.packageName );
                        } else {
                            enabledPackages.remove( extension.packageName );
                        }
                        registerPreferences( extension.packageName );
                    }
                }
                reloadSources();
                // Must follow reloadSources, because it walks the list that reloadSources fills.
                checkAllSources();

                // Stays true while a session is active; every teardown path sets it back to false.
                LwmDatabaseHelper.setAccessoryConnected(getContentResolver(), true);

                registerObservers();

                observing = true;
            }
        }
        catch (NullPointerException e) {
            // A NullPointerException ends the command early without setting observing and still
            // asks for a sticky restart; the finally block runs in both cases.
            return Service.START_STICKY;
        }
        finally {
            stopForegroundDelayed();
        }

        return Service.START_STICKY;
    }

    /**
     * Queries events of the current sources newer than the shared timestamp and fills in their
     * metadata. When any exist, it broadcasts them and advances the timestamp through saveKnownId
     * for each source, so the next query starts from a later time.
     */
    private void handleNewEvents() {
        Logger.error(logTag, Logger.callerMethodName());
        long startTime = knownIds.getLastTime();
        ArrayList<SmartExtraEvent> events = new ArrayList<SmartExtraEvent>(NotificationQueries.getEvents( this, sources, startTime ));
        applyEventMetadata( events );
        logNewEvents();
        if (events.size() != 0) {
            Logger.debug(logTag, "New events available.");
            broadcastEvents( events );
            for( SourceEntry entry : sources ) {
                saveKnownId( entry );
            }
        }
    }

    /**
     * Registers the three observers on handler. A SecurityException on any of them undoes those
     * already made, leaving all three fields null.
     */
    private void registerObservers() {

        Logger.error(logTag, Logger.callerMethodName());

        try {
            eventObserver = new EventObserver( handler );
            getContentResolver().registerContentObserver( com.a.a.a.a.a.a.a_2.a_4, false, eventObserver );

            sourceListObserver = new SourceListObserver( handler );
            getContentResolver().registerContentObserver( com.a.a.a.a.b.a.b.a_4, false, sourceListObserver );

            sourceObserver = new SourceObserver( handler );
            getContentResolver().registerContentObserver( com.a.a.a.a.a.a.b.a_4, false, sourceObserver );
        } catch( SecurityException e ) {
            unregisterObservers();
            e.printStackTrace();
        }

        logNewEvents();
    }

    /**
     * Unregisters and nulls each observer that is set, so a repeat call, or one with nothing
     * registered, does nothing.
     */
    private void unregisterObservers() {
        Logger.error(logTag, Logger.callerMethodName());

        if( eventObserver != null ) {
            getContentResolver().unregisterContentObserver( eventObserver );
            eventObserver = null;
        }

        if( sourceListObserver != null ) {
            getContentResolver().unregisterContentObserver( sourceListObserver );
            sourceListObserver = null;
        }

        if( sourceObserver != null ) {
            getContentResolver().unregisterContentObserver( sourceObserver );
            sourceObserver = null;
        }
    }

    /**
     * Runs updateKnownId for each current source; each call can only move the shared timestamp
     * forward.
     */
    private void checkAllSources() {

        Logger.error(logTag, Logger.callerMethodName());

        for( SourceEntry entry : sources ) {
            updateKnownId(entry);
        }
    }

    class EventObserver extends ContentObserver {

        public EventObserver( Handler theHandler ) {
            super( theHandler );
        }

        @Override
        public void onChange( boolean selfChange ) {
            super.onChange( selfChange );
            // Any change at the watched URI triggers a full query for new events on the handler's
            // thread.
            handleNewEvents();
        }
    }

    class SourceListObserver extends ContentObserver {

        public SourceListObserver( Handler theHandler ) {
            super( theHandler );
        }

        @Override
        public void onChange( boolean selfChange ) {
            super.onChange( selfChange );
            // Refreshes icon and label per package from the current extension list; enabled
            // packages and sources are left as they are.
            ArrayList<ExtensionInfo> extensions = NotificationQueries.getExtensions( SmartConnectService.this );
            synchronized( extensions ) {
                extensionStates.clear();
                for( ExtensionInfo extension : extensions ) {
                    ExtensionState state = new ExtensionState();
                    state.iconId = extension.iconUri;
                    state.label = extension.title;
                    extensionStates.put( extension.packageName, state );
                }
            }
        }
    }

    class SourceObserver extends ContentObserver {
        public SourceObserver( Handler theHandler ) {
            super( theHandler );
        }

        @Override
        public void onChange( boolean selfChange ) {
            super.onChange( selfChange );
            // Only logs the change; no state is updated.
            Logger.warn(logTag, "SourceObserver onChange.");
        }
    }

    boolean busy = false;
    /**
     * True while a session is active: preferences listened to, accessory flag set and observers
     * registered. onStartCommand and onDestroy test it to decide whether to build or tear down.
     */
    boolean observing = false;
    /**
     * Gates logNewEvents; while false that method does nothing.
     */
    boolean notifyNewEvents = false;

    /**
     * Runs the same event query as handleNewEvents but only logs the results, without filling
     * metadata, broadcasting or moving the timestamp.
     */
    private void logNewEvents() {
        if( notifyNewEvents ){
            Logger.error(logTag, Logger.callerMethodName());
            long startTime = knownIds.getLastTime();
            ArrayList<SmartExtraEvent> events = new ArrayList<SmartExtraEvent>(NotificationQueries.getEvents( this, sources, startTime ));

            if (events.size() != 0) {
                for( SmartExtraEvent event : events ) {
                    Logger.error(logTag, "============================");
                    Logger.warn(logTag, "New Event SourceID     :" + event.sourceId);
                    Logger.warn(logTag, "New Event title        :" + event.title);
                    Logger.warn(logTag, "New Event message      :" + event.message);
                    Logger.warn(logTag, "New Event displayName  :" + event.displayName);
                    Logger.warn(logTag, "New Event publishd Time:" + event.publishedTime);
                }
            }
        }
    }

    /**
     * Uses a new main-looper handler to drop foreground state three seconds later; true also
     * removes the notification, while the service itself keeps running.
     */
    private void stopForegroundDelayed() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
            }
        }, 3000);
    }

    /**
     * Numbers the five source-type keys 1 to 5; applyEventMetadata uses 0 when no entry matches.
     */
    void initNoticeTypes(){
        noticeTypes.put( getResources().getString(R.string.smartconnect_source_key_channel),
                1);
        noticeTypes.put( getResources().getString(R.string.smartconnect_source_key_message),
                2);
        noticeTypes.put( getResources().getString(R.string.smartconnect_source_key_socialgroup),
                3);
        noticeTypes.put( getResources().getString(R.string.smartconnect_source_key_socialstream),
                4);
        noticeTypes.put( getResources().getString(R.string.smartconnect_source_key_other),
                5);
    }
}
