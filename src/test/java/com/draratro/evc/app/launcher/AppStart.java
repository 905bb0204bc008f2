package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.draratro.evc.hu.HeadUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in Robolectric, its host (not a test; surefire only runs it when named):
 * {@code mvn -B -ntp test -Dtest=AppStart}. Bluetooth on, the smart-connect host stand-in
 * registered, the application and the MAIN/LAUNCHER activity built as the manifest declares them,
 * its services created as the app starts them (AppHost), the HU stand-in connected with a connect request of three
 * sources; then the screen goes to target/app-start.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        // The first match is taken; an app without a launcher activity ends with
        // IndexOutOfBoundsException.
        String launcher = host.app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity activity = host.launch(Class.forName(launcher).asSubclass(Activity.class), main).get();
        HeadUnit hu = host.connectHeadUnit();
        hu.send(AppHost.CONNECT_REQUEST);
        // The ack only shows the request arrived; the half-second sleep and pump let the app's
        // threads finish reacting and their posted work reach the screen before it is captured.
        host.await(() -> hu.acksReceived() > 0);
        Thread.sleep(500);
        host.pump();

        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and then dismissed are skipped, so only what the user would
            // see is drawn.
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        File png = new File("target/app-start.png");
        save(windows, png);
        System.out.println("Screen: " + png.getAbsolutePath());
        for (View window : windows) {
            AppHost.shown(window).forEach(text -> System.out.println("Text: " + text));
        }
    }

    /** Draws each window, the activity first and the dialogs centred over it, into one PNG. */
    private static void save(List<View> windows, File png) throws Exception {
        View root = windows.get(0);
        // The bitmap is at least 1 by 1 pixel, since createBitmap rejects a zero width or height,
        // as an activity window that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows) {
            canvas.save();
            // Example: a 1080-wide bitmap and an 800-wide dialog give an offset of 140; save and
            // restore keep each window's offset from adding to the next.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // Creates the target directory if it is missing, so the write doesn't fail on a fresh
        // checkout.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
