/*
 * Handler that runs onStart for code 1 and process for a SetModePacket under code 2.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class SignalEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// Code 0 is consumed and ignored rather than passed to the base Handler.
		case 0:
			break;
		case 1:
			this.onStart();
			break;
		case 2:
			this.process((SetModePacket)msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void process(SetModePacket packet) {
	}

	public void onStart() {
	}

	public void sendStart() {
		Message msg = new Message();
		msg.what = 1;
		this.sendMessage(msg);
	}

	public void send(SetModePacket packet) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = packet;
		this.sendMessage(msg);
	}
}
