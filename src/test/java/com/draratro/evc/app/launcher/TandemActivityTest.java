/*
 * Drives TandemActivity through Robolectric with a fresh AppHost per test: each test launches it
 * from the launcher intent, acts on the EULA dialog or the options menu, then checks fragments,
 * started or stopped services, the ongoing notification and the stored Eula_key preference. The
 * eula helper asserts the dialog is up and returns it for a button press, while connected
 * pre-stores the acceptance so a test begins past the dialog with a head unit linked and its
 * sources shown.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.draratro.evc.app.launcher.settings.ActionBarSoundSettingActivity;
import com.draratro.evc.app.launcher.settings.SettingsICSActivity;
import com.draratro.evc.hu.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** TandemActivity as the manifest declares it: the EULA first, then its choice. */
@RunWith(RobolectricTestRunner.class)
public class TandemActivityTest {

    /**
     * Limits the MAIN/LAUNCHER intent to this app's package, so resolving it finds only the app's
     * own launcher activities.
     */
    static Intent mainIntent(AppHost host) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
    }

    static boolean ongoingNotificationShown(AppHost host) {
        // True as soon as any posted notification has the FLAG_ONGOING_EVENT bit set; with no
        // notifications the loop never runs and the result is false.
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails unless the EULA fragment is attached under its class-name tag and the latest dialog is
     * showing, then returns that dialog so the caller can click a button.
     */
    private static AlertDialog eula(TandemActivity activity) {
        assertNotNull(activity.getFragmentManager().findFragmentByTag(EulaDialogFragment.class.getName()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void startShowsTheEulaFirst() throws Exception {
        AppHost host = new AppHost();
        // The first activity resolved for the launcher intent must be TandemActivity, tying the
        // test to the manifest declaration.
        String launcher = host.app.getPackageManager().queryIntentActivities(mainIntent(host), 0).get(0).activityInfo.name;
        assertEquals(TandemActivity.class.getName(), launcher);
        TandemActivity activity = host.launch(TandemActivity.class, mainIntent(host)).get();

        eula(activity);
        assertFalse(ongoingNotificationShown(host));
        // contains is false, so before any choice the key has not even been written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).contains("Eula_key"));
    }

    @Test
    public void acceptStartsTheServiceAndNotificationAndShowsTheLauncherPage() throws Exception {
        AppHost host = new AppHost();
        TandemActivity activity = host.launch(TandemActivity.class, mainIntent(host)).get();

        eula(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper work posted by the click before the started-service queue is peeked.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host.app).peekNextStartedService();
        host.pump();

        assertEquals(TandemService.class.getName(), started.getComponent().getClassName());
        assertNotNull(host.service(TandemService.class));
        assertTrue(ongoingNotificationShown(host));
        Notification ongoing = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The text must not yet say Connected, because no head unit has been linked in this test.
        assertFalse(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Connected")); // no HU yet
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("Eula_key", false));
        assertNull(activity.getFragmentManager().findFragmentByTag(EulaDialogFragment.class.getName()));
        // The launcher page is found by the container id R.id.volume_overlay and must be visible
        // once the EULA is accepted.
        TandemLauncherTopFragment top = (TandemLauncherTopFragment) activity.getFragmentManager().findFragmentById(R.id.volume_overlay);
        assertTrue(top.isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refuseClosesTheApp() throws Exception {
        AppHost host = new AppHost();
        TandemActivity activity = host.launch(TandemActivity.class, mainIntent(host)).get();

        eula(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();

        assertTrue(activity.isFinishing());
        // Reading with default true makes this pass only when the key was stored as false, not
        // when it is merely absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("Eula_key", true));
        assertFalse(ongoingNotificationShown(host));
    }

    /** Behind the EULA (the preference its accept stores), the HU connected and its sources shown. */
    private static TandemActivity connected(AppHost host, HeadUnit[] hu) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("Eula_key", true).commit();
        TandemActivity activity = host.launch(TandemActivity.class, mainIntent(host)).get();
        host.inFront(TandemActivity.class);
        // The head unit goes into the caller's one-element array, an out parameter beside the
        // returned activity.
        hu[0] = host.connectHeadUnit();
        hu[0].send(AppHost.CONNECT_REQUEST);
        TandemLauncherTopFragment top = (TandemLauncherTopFragment) activity.getFragmentManager().findFragmentById(R.id.volume_overlay);
        // Waits until the top fragment enables selection, the point at which later menu clicks can
        // act on a connected head unit.
        host.await(() -> top.selectionEnabled);
        return activity;
    }

    @Test
    public void disconnectItemAsksThenReleasesTheHuAndShowsHomeWithTheNotification() throws Exception {
        AppHost host = new AppHost();
        HeadUnit[] hu = new HeadUnit[1];
        TandemActivity activity = connected(host, hu);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications from setup, so the later wait succeeds only on an ongoing
        // notification posted after the disconnect.
        nm.cancelAll();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.disconnect_hu));
        host.pump();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(DisconnectDialog.class.getName()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await(() -> !hu[0].isConnected() && ongoingNotificationShown(host));

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.volume_overlay).isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitItemStopsTheServiceAndCloses() throws Exception {
        AppHost host = new AppHost();
        TandemActivity activity = connected(host, new HeadUnit[1]);
        // getNextStoppedService removes each record it returns, so this empty loop drains earlier
        // stops and the next record read is the one the exit click caused.
        while (shadowOf(host.app).getNextStoppedService() != null) {
            // services the app stopped before
        }

        assertTrue(shadowOf(activity).clickMenuItem(R.id.exit_application));

        assertEquals(TandemService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Auto-connect turned off, then the service stopped: the HU link, still up, no longer reaches it. */
    @Test
    public void aServiceStoppedAfterAutoConnectWasTurnedOffLetsGoOfTheHuLink() throws Exception {
        // There is no assertion: the test passes when sending a key after onDestroy throws
        // nothing.
        HeadUnitSession s = new HeadUnitSession();
        PreferenceManager.getDefaultSharedPreferences(s.host.app).edit()
                .putBoolean(s.host.app.getString(R.string.prefkey_enable), false).commit();
        s.host.service(TandemService.class).onDestroy(); // as Android ends the stopped service
        s.send(0x24, 0x01); // a cursor key from the HU
    }

    @Test
    public void settingsItemsStartTheirScreens() throws Exception {
        AppHost host = new AppHost();
        TandemActivity activity = connected(host, new HeadUnit[1]);

        shadowOf(activity).clickMenuItem(R.id.set);
        // The settings item starts its screen for a result with request code 16, while the audio
        // item below uses a plain start.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsICSActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(16, settings.requestCode);

        shadowOf(activity).clickMenuItem(R.id.set_audio);
        assertEquals(ActionBarSoundSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeItemShowsTheVolumePopup() throws Exception {
        AppHost host = new AppHost();
        TandemActivity activity = connected(host, new HeadUnit[1]);

        shadowOf(activity).clickMenuItem(R.id.volume);
        // Pumping lets the menu click's fragment work finish before the volume fragment is looked
        // up by tag.
        host.pump();

        assertNotNull(activity.getFragmentManager().findFragmentByTag(VolumeDialogFragment.class.getName()));
    }
}
