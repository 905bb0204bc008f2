/*
 * Handler that posts ProgramInfo as code 0 and ValueArray as code 1, and routes them back to empty
 * process hooks on its Looper thread.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class ConfigEventHandler extends Handler {
	
	@Override
	public void handleMessage(Message message) {

		// Codes other than 0 and 1 go to the base Handler.
		switch (message.what) {
		case 0:
			this.process((ProgramInfo)message.obj);	
			break;
		case 1:
			this.process((ValueArray)message.obj);
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	public void process(ProgramInfo data) {
	}

	public void process(ValueArray array) {
	}

	public void send(ProgramInfo data) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = data;
		this.sendMessage(msg);
	}

	public void send(ValueArray array) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = array;
		this.sendMessage(msg);
	}
}
