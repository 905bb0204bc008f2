/*
 * Wraps a Bluetooth headset profile proxy so callers can work with it through the
 * BluetoothProfileBase interface. Most methods pass straight through to the held BluetoothHeadset:
 * connection state, audio state, connected devices and voice recognition. The constructor fills
 * the inherited action, extra, state and priority fields with headset-profile values.
 * Voice-dialing support is read by reflection from a method that is not part of the public headset
 * API.
 */
package com.draratro.evc.app.launcher.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class HeadsetController extends BluetoothProfileBase {

	/**
	 * Proxy that every query and voice-recognition call goes through; closeProfile hands it back
	 * to the default adapter but leaves this reference in place.
	 */
	BluetoothHeadset headset;
	Context context;

	public HeadsetController(Context context, BluetoothHeadset headset) {
		this.headset = headset;
		this.context = context;

		// Runs at construction so the inherited action, extra and state fields hold headset values
		// from the start.
		initConstants();
	}

	@Override
	public void closeProfile() {
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter
				.getDefaultAdapter();
		adapter.closeProfileProxy(android.bluetooth.BluetoothProfile.HEADSET,
				headset);
	}

	@Override
	public boolean isConnected(BluetoothDevice device) {
		return headset.getConnectionState(device) == BluetoothHeadset.STATE_CONNECTED;
	}

	/**
	 * Calls isBluetoothVoiceDialingEnabled of the headset class through reflection.
	 * 
	 * @return is enabled or not
	 */
	@Override
	public boolean isVoiceDialingEnabled(Context context) {
		Boolean result = false;
		try {
			@SuppressWarnings("rawtypes")
			Class[] params = { Context.class };
			// getDeclaredMethod searches only the proxy's own runtime class, not its superclasses,
			// so a method declared elsewhere raises NoSuchMethodException and the result stays
			// false.
			final Method method = headset.getClass().getDeclaredMethod(
					"isBluetoothVoiceDialingEnabled", params);
			method.setAccessible(true);
			// Invoked with a null receiver, so the target must be static; the argument is the
			// context parameter, not the field.
			result = (Boolean) method.invoke(null, context);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the first connected device.
	 * 
	 * @return the first connected device, or null if there is none
	 */
	@Override
	public BluetoothDevice getConnectedDevice() {
		List<BluetoothDevice> states = getConnectedDevices();
		// An empty list yields null; with two connected devices, the one at index 0 is returned.
		final BluetoothDevice result = 0 < states.size()? states.get(0): null;
		return result;
	}

	@Override
	public boolean startVoiceRecognition(BluetoothDevice device) {
		return headset.startVoiceRecognition(device);
	}

	void initConstants() {
		connectionStateAction = BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
		audioStateAction = BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED;
		extraState = BluetoothHeadset.EXTRA_STATE;
		extraPreviousState = BluetoothHeadset.EXTRA_PREVIOUS_STATE;
		extraStateKey = android.bluetooth.BluetoothProfile.EXTRA_STATE;
		lastDevice = null;

		// -1 matches none of the profile state constants, so it can mark a state that is not
		// valid.
		stateInvalid = -1;
		stateDisconnected = android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
		stateConnecting = android.bluetooth.BluetoothProfile.STATE_CONNECTING;
		stateConnected = android.bluetooth.BluetoothProfile.STATE_CONNECTED;
		stateOff = android.bluetooth.BluetoothAdapter.STATE_OFF;
		stateOn = android.bluetooth.BluetoothAdapter.STATE_ON;

		try {
			// getField sees only public fields; if a lookup fails the trace is printed, and that
			// field and any after it keep their previous values.
			priorityOn = (Integer) android.bluetooth.BluetoothProfile.class
					.getField("PRIORITY_ON").get(null);
			priorityOff = (Integer) android.bluetooth.BluetoothProfile.class
					.getField("PRIORITY_OFF").get(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean stopVoiceRecognition(BluetoothDevice device) {
		return headset.stopVoiceRecognition(device);
	}

	public List<BluetoothDevice> getConnectedDevices() {
		return headset.getConnectedDevices();
	}

	@Override
	public boolean isAudioConnected(BluetoothDevice device) {
		return headset.isAudioConnected(device);
	}
}
