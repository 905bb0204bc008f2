/*
 * Only fields and abstract calls live here. A subclass assigns the action names, extra keys and
 * int state and priority codes, since none gets a value in this class. Callers go through the
 * abstract calls, which take a BluetoothDevice or Context and return a boolean or device, so no
 * profile class appears in this type.
 */
package com.draratro.evc.app.launcher.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Base of the headset helpers: the profile's broadcast names and state values, which a subclass
 * fills in, and the profile calls it answers for the voice controller.
 */
public abstract class BluetoothProfileBase {

	/**
	 * Null until a subclass sets them.
	 */
	protected String connectionStateAction;
	protected String audioStateAction;
	protected String extraState;
	protected String extraPreviousState;
	protected String extraStateKey;
	protected BluetoothDevice lastDevice;

	/**
	 * All 0 until a subclass assigns them, so before that every state compares equal.
	 */
	protected int stateInvalid;
	protected int stateDisconnected;
	protected int stateConnecting;
	protected int stateConnected;
	protected int stateOff;
	protected int stateOn;
	protected int priorityOn;
	protected int priorityOff;

	public abstract void closeProfile();

	public abstract boolean isConnected(BluetoothDevice device);

	public abstract boolean isVoiceDialingEnabled(Context context);

	public abstract BluetoothDevice getConnectedDevice();

	public abstract boolean startVoiceRecognition(BluetoothDevice device);

	public abstract boolean stopVoiceRecognition(BluetoothDevice device);

	public abstract boolean isAudioConnected(BluetoothDevice device);
}
