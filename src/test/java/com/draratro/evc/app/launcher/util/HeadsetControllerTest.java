/*
 * Tests HeadsetController under Robolectric against a shadow headset proxy. The first test
 * registers the proxy with the shadow adapter and takes it back through getProfileProxy, the way
 * the voice controller does, then wraps it. It walks through device lookup, voice recognition
 * start and stop, the audio-state broadcast and closing the profile. The second test wraps a proxy
 * that has no device. Each test builds its own proxy and shadows, so the tests share no state.
 */
package com.draratro.evc.app.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothHeadset;

@RunWith(RobolectricTestRunner.class)
public class HeadsetControllerTest {

    @Test
    public void connectsProfileAndDrivesVoiceRecognitionOnTheConnectedDevice() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Shadow.newInstanceOf builds the headset without its real constructor; its shadow's
        // connected-device list is the state the controller is checked against.
        BluetoothHeadset proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        ShadowBluetoothHeadset shadowHeadset = Shadow.extract(proxy);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowHeadset.addConnectedDevice(device);
        // This must run before getProfileProxy, or the shadow adapter has no HEADSET proxy to hand
        // to the listener.
        Shadows.shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);

        // As the voice controller does it: the HEADSET proxy becomes a HeadsetController.
        final HeadsetController[] controller = new HeadsetController[1];
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile p) {
                controller[0] = new HeadsetController(context, (BluetoothHeadset) p);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.HEADSET);

        // controller[0] is read right after getProfileProxy returns, so the test relies on the
        // shadow adapter calling onServiceConnected before it returns. The one-element array lets
        // the anonymous listener write to a local.
        HeadsetController headset = controller[0];
        assertEquals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED, headset.audioStateAction);
        assertEquals(device, headset.getConnectedDevice());
        assertTrue(headset.isConnected(device));
        assertFalse(headset.isVoiceDialingEnabled(context));

        assertTrue(headset.startVoiceRecognition(headset.getConnectedDevice()));
        assertTrue(headset.isAudioConnected(device));
        // The audio change is looked for in the application's broadcasts, and the newest one is
        // taken. A broadcast sent after startVoiceRecognition would break the check.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent audio = sent.get(sent.size() - 1);
        assertEquals(headset.audioStateAction, audio.getAction());
        // The -1 default tells a missing extra apart from any real audio state.
        assertEquals(BluetoothHeadset.STATE_AUDIO_CONNECTED, audio.getIntExtra(headset.extraState, -1));
        assertTrue(headset.stopVoiceRecognition(headset.getConnectedDevice()));
        assertFalse(headset.isAudioConnected(device));

        headset.closeProfile();
        // Closing is checked through the shadow adapter: no HEADSET proxy may stay active.
        assertFalse(Shadows.shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));
    }

    @Test
    public void noConnectedDeviceGivesNull() {
        BluetoothHeadset proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        HeadsetController headset = new HeadsetController(RuntimeEnvironment.getApplication(), proxy);
        // With an empty connected-device list the controller gives null rather than throwing.
        assertNull(headset.getConnectedDevice());
    }
}
