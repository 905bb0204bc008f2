/*
 * Installs a voice search app and gives the phone a headset profile with the HU connected as its
 * headset. It then starts a session, presses the HU's voice key and launches the voice launcher
 * with the start the session built. While it listens, the headset's audio must be on; a spoken
 * command finishes the launcher, and pausing it must turn that audio off.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.draratro.evc.app.launcher.voice.TandemVoiceLauncherActivity;
import com.draratro.evc.app.launcher.voice.TandemVoiceLauncherActivityTest;
import com.draratro.evc.app.launcher.voice.VoiceRecognitionFragment;
import com.draratro.evc.app.launcher.voice.VoiceSearchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothHeadset;

/** Voice recognition through the HU as the phone's Bluetooth headset. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothVoiceControllerTest {

    /** The phone's headset profile with the HU connected as its headset. */
    private static BluetoothHeadset headsetWithHu() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The headset instance is made without the framework's constructor; setProfileProxy makes
        // the app's HEADSET profile request return it.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(adapter.getRemoteDevice(AppHost.HU_ADDRESS));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        return headset;
    }

    @Test
    public void theHusVoiceKeyListensThroughItsHeadsetUntilTheLauncherCloses() throws Exception {
        VoiceSearchApp.install();
        BluetoothHeadset headset = headsetWithHu();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        // The same address the headset lists as connected, so isAudioConnected checks the HU.
        BluetoothDevice hu = s.host.adapter.getRemoteDevice(AppHost.HU_ADDRESS);
        s.send(0x31, 0x20); // the HU's voice key
        // launch pumps after create and after resume, so the headset's voice recognition has been
        // started by the time it returns.
        ActivityController<TandemVoiceLauncherActivity> launcher = s.host.launch(TandemVoiceLauncherActivity.class, TandemVoiceLauncherActivityTest.voiceLauncherStart(s));
        assertTrue("the headset's voice recognition started", headset.isAudioConnected(hu));
        VoiceRecognitionFragment fragment = (VoiceRecognitionFragment) launcher.get().f().a(VoiceRecognitionFragment.class.getName());
        assertTrue("its audio reported up: the recogniser listens", fragment.isListening());

        TandemVoiceLauncherActivityTest.speak("radio");
        // Lets the recognised word be handled on the main looper.
        s.host.pump();
        assertTrue(launcher.get().isFinishing());
        // A finishing activity is not paused by itself under Robolectric, so pause runs explicitly
        // before checking the headset audio stopped.
        launcher.pause();
        assertFalse("the headset's voice recognition stopped", headset.isAudioConnected(hu));
    }
}
