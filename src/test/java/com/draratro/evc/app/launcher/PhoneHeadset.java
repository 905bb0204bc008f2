/*
 * Overrides Robolectric's BluetoothHeadset shadow for stopVoiceRecognition alone: a null or
 * unconnected device gets false at once, and only a connected one reaches the base shadow.
 */
package com.draratro.evc.app.launcher;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothHeadset;

/**
 * The phone's Bluetooth headset service as Android answers it: voice recognition stops only on a
 * connected headset. Robolectric's counts a missing (null) device as the active one and reports
 * its audio disconnected on every stop, which the app answers with another stop.
 */
@Implements(BluetoothHeadset.class)
public class PhoneHeadset extends ShadowBluetoothHeadset {
    @Implementation
    @Override
    protected boolean stopVoiceRecognition(BluetoothDevice device) {
        // getConnectedDevices comes from the base shadow, so a test must connect the device there
        // for a stop to pass through.
        if (device == null || !getConnectedDevices().contains(device)) {
            return false;
        }
        return super.stopVoiceRecognition(device);
    }
}
