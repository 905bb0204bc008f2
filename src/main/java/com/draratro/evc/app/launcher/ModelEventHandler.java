/*
 * Handler that delivers channel summaries, status info, counter events and index arrays, the types
 * DeviceState builds, to empty process hooks on its Looper thread.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Message;

public class ModelEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Codes 0 to 3 cast obj to the matching type, so a wrong payload throws
		// ClassCastException. Code 4 carries nothing and runs process(); sendClear posts it. Any
		// other code goes to the base Handler.
		switch (msg.what) {
		case 0:
			this.process((ChannelSummary)msg.obj);
			break;
		case 1:
			this.process((StateInfo) msg.obj);
			break;
		case 2:
			this.process((CdStatusEvent)msg.obj);
			break;
		case 3:
			this.process((IndexArray)msg.obj);
			break;
		case 4:
			this.process();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Empty hooks a subclass overrides. A ChannelSummary shares its channel object with
	 * DeviceState, so reading it later can show text applied after it was sent.
	 */
	public void process(ChannelSummary summary) {
	}
	
	public void process(StateInfo info) {
	}
	
	public void process(CdStatusEvent status) {
	}

	public void process(IndexArray array) {
	}

	public void process() {
	}

	public void sendClear() {
		Message msg = new Message();
		msg.what = 4;
		this.sendMessage(msg);
	}

	public void send(StateInfo info) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = info;
		this.sendMessage(msg);
	}

	public void send(IndexArray array) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = array;
		this.sendMessage(msg);
	}

	public void send(ChannelSummary summary) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = summary;
		this.sendMessage(msg);
	}

	public void send(CdStatusEvent status) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = status;
		this.sendMessage(msg);
	}
}
