/*
 * Handler with one code, 0, that passes a ModeMessage2 from send to the empty process hook on its
 * Looper thread.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class ItemEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			this.process((ModeMessage2)msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void process(ModeMessage2 msg) {
	}

	public void send(ModeMessage2 msg) {
		Message obj = new Message();
		obj.what = 0;
		obj.obj = msg;
		this.sendMessage(obj);
	}
}
