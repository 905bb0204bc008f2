/*
 * Handler carrying an Integer counter: send posts code 1, which runs process, and a code 2 message
 * runs process2.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class CountEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Any other code, including 0, falls to the base Handler; obj must be an Integer.
		switch (msg.what) {
		case 1:
			this.process((Integer)msg.obj);
			break;
		case 2:
			this.process2((Integer)msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	public void process(Integer counter) {
	}

	public void process2(Integer counter) {
	}

	public void send(Integer counter) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = counter;
		this.sendMessage(msg);
	}
}
