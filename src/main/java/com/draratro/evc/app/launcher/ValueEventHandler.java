/*
 * Handler that passes SlotEntry, VoiceConfig and IndexTable payloads (codes 0 to 2) and a close
 * signal (code 3) to empty hooks on its Looper thread.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class ValueEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Each send method posts the code that matches its payload type, so the cast here holds
		// for messages posted through them. Any other code goes to the base Handler.
		switch (msg.what) {
		case 0:
			this.process((SlotEntry)msg.obj);	
			break;
		case 1:
			this.process((VoiceConfig)msg.obj);
			break;
		case 2:
			this.process((IndexTable)msg.obj);
			break;
		case 3:
			this.onClose();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void process(SlotEntry command) {
	}

	public void process(VoiceConfig option) {
	}

	public void process(IndexTable table) {
	}

	public void onClose() {
	}

	public void sendClose() {
		Message msg = new Message();
		msg.what = 3;
		this.sendMessage(msg);
	}
	
	public void send(VoiceConfig option) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = option;
		this.sendMessage(msg);
	}

	public void send(IndexTable table) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = table;
		this.sendMessage(msg);
	}
	
	public void send(SlotEntry command) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = command;
		this.sendMessage(msg);
	}
}
