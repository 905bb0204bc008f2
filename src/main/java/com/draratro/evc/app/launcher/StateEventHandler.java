/*
 * Handler that carries progress settings and channel reports, the types StateController builds,
 * along with Integer counters and mode settings, to empty process hooks on its Looper thread.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class StateEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Code 0 is ProgressSetting, 1 ChannelReport, 2 Integer and 3 ModeSetting. Each send
		// method posts its matching code, and a payload of the wrong type throws
		// ClassCastException. Any other code goes to the base Handler.
		switch (msg.what) {
		case 0:
			this.process((ProgressSetting)msg.obj);
			break;
		case 1:
			this.process((ChannelReport) msg.obj);
			break;
		case 2:
			this.process((Integer)msg.obj);
			break;
		case 3:
			this.process((ModeSetting) msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void process(ProgressSetting progress) {
	}
	
	public void process(ChannelReport channel) {
	}
	
	public void process(Integer counter) {
	}

	public void process(ModeSetting mode) {
	}

	public void send(ProgressSetting setting) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = setting;
		this.sendMessage(msg);
	}

	public void send(ChannelReport channel) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = channel;
		this.sendMessage(msg);
	}

	public void send(Integer counter) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = counter;
		this.sendMessage(msg);
	}
	
	public void send(ModeSetting mode) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = mode;
		this.sendMessage(msg);
	}
}
