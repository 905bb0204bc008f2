/*
 * Every profile call goes through call. It looks the method up on the hidden object by name and
 * parameter types and invokes it. Any lookup or invocation failure ends as a printed stack trace
 * and a null result, and so does a headset that was never built, since headset.getClass() then
 * throws inside the same catch. Boolean answers count only when the result is Boolean.TRUE. State
 * answers are compared with the constants below.
 */
package com.draratro.evc.app.launcher.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * The headset before Honeycomb: the hidden BluetoothHeadset(Context, ServiceListener) service,
 * reached through reflection. The listener is a proxy that reports to the ServiceCallback.
 */
public class LegacyHeadsetService extends BluetoothProfileBase {

	public interface ServiceCallback extends ServiceConnectionHelper.ServiceCallback {
	}

	/** Values of the hidden API's headset states. */
	private static final int STATE_CONNECTED = 2;
	private static final int AUDIO_STATE_CONNECTED = 1;

	Object headset;

	public LegacyHeadsetService(Context context, ServiceCallback callback) {
		try {
			Class<?> headsetClass = Class.forName("android.bluetooth.BluetoothHeadset");
			Class<?> listenerClass = Class.forName("android.bluetooth.BluetoothHeadset$ServiceListener");
			// The listener passed in is a proxy that forwards the hidden service's connect and
			// disconnect calls to callback.
			headset = headsetClass.getConstructor(Context.class, listenerClass).newInstance(context,
					ServiceConnectionHelper.newListener(listenerClass, callback));
		} catch (Exception e) {
			// If construction fails, headset stays null and every later call returns null.
			e.printStackTrace();
		}
	}

	/** Calls the named method of the hidden headset; null when it fails. */
	private Object call(String name, Class<?>[] params, Object... args) {
		try {
			// getMethod finds only public methods, inherited ones included; params must match the
			// declared parameter types exactly.
			Method method = headset.getClass().getMethod(name, params);
			return method.invoke(headset, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean isTrue(Object result) {
		// A null result from a failed call and Boolean.FALSE both give false.
		return Boolean.TRUE.equals(result);
	}

	@Override
	public void closeProfile() {
		call("close", new Class[0]);
	}

	@Override
	public boolean isConnected(BluetoothDevice device) {
		Object state = call("getState", new Class[] { BluetoothDevice.class }, device);
		// A failed call returns null and reads as not connected; a state of 2 gives true.
		return state != null && (Integer) state == STATE_CONNECTED;
	}

	@Override
	public boolean isVoiceDialingEnabled(Context context) {
		return isTrue(call("isBluetoothVoiceDialingEnabled", new Class[] { Context.class }, context));
	}

	@Override
	public BluetoothDevice getConnectedDevice() {
		// Null when the call fails.
		return (BluetoothDevice) call("getCurrentHeadset", new Class[0]);
	}

	@Override
	public boolean startVoiceRecognition(BluetoothDevice device) {
		return isTrue(call("startVoiceRecognition", new Class[0]));
	}

	@Override
	public boolean stopVoiceRecognition(BluetoothDevice device) {
		return isTrue(call("stopVoiceRecognition", new Class[0]));
	}

	@Override
	public boolean isAudioConnected(BluetoothDevice device) {
		Object state = call("getAudioState", new Class[] { BluetoothDevice.class }, device);
		// A failed call reads as no audio; only state 1 gives true.
		return state != null && (Integer) state == AUDIO_STATE_CONNECTED;
	}
}
