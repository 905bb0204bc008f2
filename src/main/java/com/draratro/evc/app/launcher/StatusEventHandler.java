/*
 * Handler that passes device commands, color settings, index pairs and array holders to empty
 * process hooks, plus a stop signal, all on its Looper thread.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class StatusEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Codes 0 to 3 carry a payload cast to its type. Code 4, posted by sendStop, carries none
		// and runs onStop. Any other code goes to the base Handler.
		switch (msg.what) {
		case 0:
			this.process((DeviceCommand)msg.obj);
			break;
		case 1:
			this.process((ColorSettings)msg.obj);
			break;
		case 2:
			this.process((IndexPair)msg.obj);
			break;
		case 3:
			this.process((ArrayHolder)msg.obj);
			break;
		case 4:
			this.onStop();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Empty hooks for a subclass to override; until then a message has no effect.
	 */
	public void process(DeviceCommand command) {
	}
	
	public void process(ColorSettings settings) {
	}

	public void process(IndexPair pair) {
	}

	public void process(ArrayHolder holder) {
	}

	public void onStop() {
	}

	public void sendStop() {
		Message msg = new Message();
		msg.what = 4;
		this.sendMessage(msg);
	}

	public void send(ColorSettings settings) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = settings;
		this.sendMessage(msg);
	}

	public void send(ArrayHolder holder) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = holder;
		this.sendMessage(msg);
	}
	
	public void send(DeviceCommand command) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = command;
		this.sendMessage(msg);
	}

	public void send(IndexPair pair) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = pair;
		this.sendMessage(msg);
	}
}
