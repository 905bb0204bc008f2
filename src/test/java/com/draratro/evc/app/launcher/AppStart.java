package com.draratro.evc.app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.hu.HeadUnit;
import com.sonyericsson.extras.liveware.NotificationProvider;
import com.sonyericsson.extras.liveware.RegistrationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start in Robolectric, its host (not a test; surefire only runs it when named):
 * {@code mvn -B -ntp test -Dtest=AppStart}. Bluetooth on, the smart-connect host stand-in
 * registered, the application and the MAIN/LAUNCHER activity built as the manifest declares them,
 * the manifest's services bound, the HU stand-in connected with a connect request of three
 * sources; then the screen goes to target/app-start.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final byte[] CONNECT_REQUEST = { 0x00, 0x10, 0x00, 0x02, 0x03, 0x40, 0x50, (byte) 0xA0 };

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Robolectric.setupContentProvider(RegistrationProvider.class, RegistrationProvider.AUTHORITY);
        Robolectric.setupContentProvider(NotificationProvider.class, NotificationProvider.AUTHORITY);
        // Robolectric created the application before the host was there: its start runs again.
        app.onCreate();

        // The manifest's services, each created and its binder given to bindService by name.
        List<Service> services = new ArrayList<>();
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app.getPackageName(), info.name);
            Intent intent = new Intent().setComponent(name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
            services.add(service);
        }
        for (Service service : services) {
            if (hasField(service, "serverSocket")) {
                long end = System.currentTimeMillis() + 5000;
                while (ReflectionHelpers.getField(service, "serverSocket") == null && System.currentTimeMillis() < end) {
                    idle(10);
                }
                connectHeadUnit(adapter, ReflectionHelpers.getField(service, "serverSocket"));
            }
        }

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
                .setup().get();
        idle(500);

        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        File png = new File("target/app-start.png");
        save(windows, png);
        System.out.println("Screen: " + png.getAbsolutePath());
        for (View window : windows) {
            printTexts(window);
        }
    }

    private static void connectHeadUnit(BluetoothAdapter adapter, BluetoothServerSocket server) throws Exception {
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:AA:BB:CC"));
        HeadUnit hu = new HeadUnit(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        hu.send(CONNECT_REQUEST);
        long end = System.currentTimeMillis() + 5000;
        while (hu.acksReceived() == 0 && System.currentTimeMillis() < end) {
            idle(10);
        }
    }

    private static boolean hasField(Object o, String name) {
        for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws each window, the activity first and the dialogs centred over it, into one PNG. */
    private static void save(List<View> windows, File png) throws Exception {
        View root = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows) {
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
