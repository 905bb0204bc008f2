/*
 * Handler that turns each send call into a Message with a fixed what code and the payload as obj.
 * It then dispatches that message on the handler's Looper thread to an empty process or lifecycle
 * hook that a subclass overrides. The what code alone decides which hook runs and which cast is
 * applied.
 */
package com.draratro.evc.app.launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class AppEventHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// The payload must match the type cast for its code, or this method throws
		// ClassCastException. Codes 5, 8 and 9 carry no payload and run process(), onPause and
		// onResume. Any other code goes to the base Handler.
		switch (msg.what) {
		case 0:
			this.process((StatusQueryCommand) msg.obj);
			break;
		case 1:
			this.process((SetModePacket) msg.obj);
			break;
		case 2:
			this.process((PacketMessage) msg.obj);
			break;
		case 3:
			this.process((ValueCommand) msg.obj);
			break;
		case 4:
			this.process((ToggleCommand) msg.obj);
			break;
		case 5:
			this.process();
			break;
		case 6:
			this.process((ModeMessage) msg.obj);
			break;
		case 7:
			this.process((OnOffMessage) msg.obj);
			break;
		case 8:
			this.onPause();
			break;
		case 9:
			this.onResume();
			break;
		case 10:
			this.process((Intent) msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * sendTrack posts code 2, which runs process(PacketMessage). The other send methods likewise
	 * post 1, 0, 3, 4, 6, 7 and 10, each matching the case that casts to its payload type.
	 */
	public void sendTrack(PacketMessage packet) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = packet;
		this.sendMessage(msg);
	}

	public void sendZone(SetModePacket packet) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = packet;
		this.sendMessage(msg);
	}

	public void sendStatusQuery(StatusQueryCommand command) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = command;
		this.sendMessage(msg);
	}

	public void sendMenu(ValueCommand command) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = command;
		this.sendMessage(msg);
	}

	public void sendPlayer(ToggleCommand command) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = command;
		this.sendMessage(msg);
	}

	public void sendScreen(ModeMessage msg) {
		Message obj = new Message();
		obj.what = 6;
		obj.obj = msg;
		this.sendMessage(obj);
	}

	public void sendProfile(OnOffMessage message) {
		Message msg = new Message();
		msg.what = 7;
		msg.obj = message;
		this.sendMessage(msg);
	}

	public void sendIntent(Intent intent) {
		Message command = new Message();
		command.what = 10;
		command.obj = intent;
		this.sendMessage(command);
	}

	/**
	 * Empty hooks that a subclass overrides; until then a message is consumed with no effect.
	 */
	public void process(SetModePacket packet) {
	}

	public void process(StatusQueryCommand command) {
	}

	public void process(PacketMessage packet) {
	}

	public void process(ValueCommand command) {
	}

	public void process(ToggleCommand command) {
	}

	public void process(ModeMessage msg) {
	}

	public void process(OnOffMessage message) {
	}

	public void process(Intent intent) {
	}

	public void process() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
