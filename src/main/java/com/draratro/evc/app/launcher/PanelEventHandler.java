/*
 * Handler with eight codes: 0 casts to StatusQueryCommand, 4 to IntValueHolder and 5 to Integer,
 * while 1, 2, 3, 6 and 7 run no-argument hooks.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class PanelEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Send methods in this class cover codes 1 to 5. Codes 0, 6 and 7 have no send method here
		// but are still dispatched when a message carries them; any other code goes to the base
		// Handler.
		switch (msg.what) {
		case 0:
			this.process((StatusQueryCommand)msg.obj);
			break;
		case 1:
			this.onRefresh();
			break;
		case 2:
			this.onRequest();
			break;
		case 3:
			this.onCancel();
			break;
		case 4:
			this.process((IntValueHolder)msg.obj);
			break;
		case 5:
			this.process((Integer)msg.obj);
			break;
		case 6:
			this.onReset();
			break;
		case 7:
			this.onFinish();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Empty hooks; a subclass overrides them, and until then every message is consumed without
	 * effect.
	 */
	public void process(Integer mode) {
	}

	public void process(StatusQueryCommand command) {
	}

	public void process(IntValueHolder holder) {
	}

	public void sendRefresh() {
		Message msg = new Message();
		msg.what = 1;
		this.sendMessage(msg);
	}

	public void send(IntValueHolder holder) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = holder;
		this.sendMessage(msg);
	}

	public void send(Integer mode) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = mode;
		this.sendMessage(msg);
	}

	public void onRequest() {
	}

	public void sendRequest() {
		Message msg = new Message();
		msg.what = 2;
		this.sendMessage(msg);
	}

	public void onCancel() {
	}

	public void sendCancel() {
		Message msg = new Message();
		msg.what = 3;
		this.sendMessage(msg);
	}
	
	public void onRefresh() {
	}

	public void onFinish() {
	}

	public void onReset() {
	}
	
}
