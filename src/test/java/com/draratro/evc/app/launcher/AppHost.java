package com.draratro.evc.app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.hu.HeadUnit;
import com.sonyericsson.extras.liveware.NotificationProvider;
import com.sonyericsson.extras.liveware.RegistrationProvider;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone's part for the app under Robolectric: Bluetooth on, the smart-connect host
 * stand-in installed, and the manifest's services created when the app starts them and handed to
 * it when it binds them, as Android would; an activity start aimed at a launched activity that is
 * showing reaches it as a new intent. The HU stand-in connects once the app listens for it.
 */
public class AppHost {
    public static final String HU_ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * Connect request: command 00, version 10 00, model 02, three sources in ItemListRecord's wire
     * codes: 07 tuner (Radio), 02 USB/iPod player, 04 CD.
     */
    public static final byte[] CONNECT_REQUEST = { 0x00, 0x10, 0x00, 0x02, 0x03, 0x07, 0x02, 0x04 };

    /**
     * The Robolectric application, also the context for every package manager, activity manager
     * and shadow call below.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Keyed by the service's class name as the manifest gives it; filled once by the constructor
     * for every declared service, but a service is only created when pump sees the app start it.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Same key as services, holding only the services pump has created, so service() returns null
     * for one the app never started; a repeated start reuses the instance and only runs
     * onStartCommand again.
     */
    private final Map<String, Service> created = new HashMap<>();
    /**
     * Every activity launch has built, in launch order; entries are never removed, and one that is
     * no longer resumed is skipped by the isResumed test in deliverNewIntents.
     */
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    public AppHost() throws Exception {
        // The app's singletons outlive Robolectric's reset between tests; a phone starts without them.
        ReflectionHelpers.setStaticField(LauncherManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SessionManager.class, "instance", null);
        // Granted up front, so the app's runtime permission checks pass without any request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app sees Bluetooth already on, so it goes straight to listening rather than asking
        // the user to enable it.
        shadowOf(adapter).setEnabled(true);
        // Android calls no onServiceDisconnected on unbindService, only when the service's process dies.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Both providers must exist before the application's start runs again below;
        // AppRemoteApplicationTest shows that registration fails when the registration provider is
        // absent.
        Robolectric.setupContentProvider(RegistrationProvider.class, RegistrationProvider.AUTHORITY);
        Robolectric.setupContentProvider(NotificationProvider.class, NotificationProvider.AUTHORITY);
        ComponentName hostApp = new ComponentName("com.sonyericsson.extras.liveware", "com.sonyericsson.extras.liveware.MainActivity");
        PackageInfo hostPackage = new PackageInfo();
        hostPackage.packageName = hostApp.getPackageName();
        hostPackage.applicationInfo = new ApplicationInfo();
        hostPackage.applicationInfo.packageName = hostApp.getPackageName();
        hostPackage.applicationInfo.nonLocalizedLabel = "Smart Connect"; // the host app's name, which its activity shows
        // An installed package, so package and label lookups for the host resolve.
        shadowOf(app.getPackageManager()).installPackage(hostPackage);
        // The activity plus a MAIN/LAUNCHER/DEFAULT filter, so a launcher query for the host's
        // package resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(hostApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT); // the app asks for it with MATCH_DEFAULT_ONLY
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(hostApp, launcher);
        // Robolectric created the application before the host app was installed: its start runs again.
        app.onCreate();
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app.getPackageName(), info.name);
            Intent intent = new Intent().setComponent(name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent);
            services.put(info.name, controller);
            // onBind runs once here, so each bindService with this intent gets this same binder;
            // controller.get() is the same instance pump later creates and records.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, controller.get().onBind(intent));
        }
    }

    /**
     * Starts the activity as Android does: its onCreate runs, then the services it started are
     * created (before any connection to them is delivered), then it is started, resumed and shown.
     */
    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        launched.add(controller);
        pump();
        // No saved state is passed to postCreate; visible() attaches the window so views get laid
        // out, and the following pump runs whatever start and resume posted or started.
        controller.start().postCreate(null).resume().visible();
        pump();
        return controller;
    }

    /** The phone's task list, which lists an app its own tasks: that activity's task in front. */
    public void inFront(Class<? extends Activity> type) {
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.baseActivity = new ComponentName(app, type);
        front.topActivity = front.baseActivity;
        // The whole task list is replaced by this single task, so a later call overrides an
        // earlier one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
    }

    /** Runs the main looper and creates each service the app has started, until nothing is left to do. */
    public void pump() throws Exception {
        Intent started;
        do {
            // getNextStartedService consumes each start; a start for a class outside the
            // manifest's services has no controller and is dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                ServiceController<? extends Service> controller = services.get(name);
                if (controller != null) {
                    if (!created.containsKey(name)) {
                        controller.create();
                        created.put(name, controller.get());
                    }
                    // Each start is delivered with flags 0 and start id 1, whatever number of
                    // starts came before.
                    controller.withIntent(started).startCommand(0, 1);
                }
            }
            // Runs only the main looper tasks due now; delayed ones wait for pass.
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null || deliverNewIntents());
    }

    /**
     * Hands each activity start (single top or clear top) aimed at a launched activity that is
     * resumed to it as a new intent, as Android does; other starts stay recorded for the caller.
     */
    private boolean deliverNewIntents() {
        // Robolectric's private list of recorded activity starts, read by reflection; removing an
        // intent from it means the caller no longer sees that start.
        List<Intent> started = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "startedActivities");
        boolean delivered = false;
        // A copy is walked because matching intents are removed from the live list inside the
        // loop.
        for (Intent intent : new ArrayList<>(started)) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            for (ActivityController<? extends Activity> controller : launched) {
                Activity activity = controller.get();
                // Example: a start with FLAG_ACTIVITY_SINGLE_TOP resolving to a resumed launched
                // activity is removed and goes through pause, onNewIntent and resume; the same
                // start without either flag, or aimed at a paused activity, stays recorded.
                if (target != null && target.activityInfo.name.equals(activity.getClass().getName())
                        && (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0
                        && (Boolean) ReflectionHelpers.callInstanceMethod(activity, "isResumed")) {
                    started.remove(intent);
                    controller.pause().newIntent(intent).resume();
                    delivered = true;
                }
            }
        }
        // True makes pump run another round, since onNewIntent may have started services or posted
        // work.
        return delivered;
    }

    /** The service of that class, once the app has started it; else null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // The lookup is by class name, so a type that is not a started service gives null.
        return (T) created.get(type.getName());
    }

    /** Lets the given seconds pass on the app's clock, a second at a time, its threads given time too. */
    public void pass(int seconds) throws Exception {
        // Each second advances the looper clock, running delayed tasks that fall due, then sleeps
        // 20 ms of real time for background threads and pumps; pass(3) makes three such rounds,
        // pass(0) none.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            pump();
        }
    }

    /** Pumps until the condition holds, for twenty seconds at most. */
    public void await(Callable<Boolean> condition) throws Exception {
        // The limit is twenty seconds of real time, not looper time; an exception thrown by the
        // condition ends the wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pump();
            Thread.sleep(10);
        }
        // Pumps once more after the condition holds, so work it triggered runs; a condition
        // already true on entry gets only this pump.
        pump();
    }

    /** The texts the view shows to the user (visible, not empty), in layout order. */
    public static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // An INVISIBLE or GONE view hides its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Any TextView subclass counts; an empty one adds nothing, and a view's own text comes
        // before its children's, depth first.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Connects the HU stand-in to the SPP service's server socket once the app listens. */
    public HeadUnit connectHeadUnit() throws Exception {
        // The service must exist and have set its private serverSocket field, read by reflection,
        // before a connection can be made.
        await(() -> service(com.draratro.evc.app.launcher.service.TandemSppService.class) != null
                && ReflectionHelpers.getField(service(com.draratro.evc.app.launcher.service.TandemSppService.class),
                        "serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(
                service(com.draratro.evc.app.launcher.service.TandemSppService.class), "serverSocket");
        // deviceConnected hands the app's accept a connection from the HU's address and returns
        // that socket.
        return headUnitOn(shadowOf(server).deviceConnected(adapter.getRemoteDevice(HU_ADDRESS)));
    }

    /**
     * The HU stand-in on the pipes of a socket the app accepts. A phone's socket ends the app's
     * blocked read with an IOException once the app closes it; the pipes don't wake that read, so
     * when the HU sees the link close, the app's thread reading the socket is interrupted, its read
     * ending with an InterruptedIOException.
     */
    public static HeadUnit headUnitOn(BluetoothSocket socket) {
        // The HU reads what the app writes to the socket and feeds what the app reads from it.
        HeadUnit hu = new HeadUnit(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        Thread closer = new Thread(() -> {
            // Polls every 5 ms until the HU reports the link closed.
            while (hu.isConnected()) {
                LockSupport.parkNanos(5000000);
            }
            for (Thread reader : Thread.getAllStackTraces().keySet()) {
                // Only threads whose class name ends with $ConnectedThread are read by reflection,
                // and the identity check leaves readers of other sockets untouched.
                if (reader.getClass().getName().endsWith("$ConnectedThread") && ReflectionHelpers.getField(reader, "socket") == socket) {
                    reader.interrupt();
                }
            }
        }, "socket-close");
        // A daemon, so a HU that never disconnects doesn't keep the test JVM alive.
        closer.setDaemon(true);
        closer.start();
        return hu;
    }
}
