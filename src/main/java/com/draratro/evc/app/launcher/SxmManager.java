/*
 * Keeps a ZoneState model in step with incoming numbered command packets and passes each rebuilt
 * view to the registered ValueEventHandler listeners. handleCommand casts each packet by its code
 * (71, 72, 74 or 75) and updates the model. It then sends a snapshot, a single slot, a close
 * signal or an index table to every listener in registration order. The getters build the same
 * views on demand. setHandler turns a selection into a ChannelSelectCommand and hands it to the
 * overridable onCommand hook.
 */
package com.draratro.evc.app.launcher;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class SxmManager implements ScreenController {

	private static final String TS_SXM_DEB = "TS_SXM_DEB";

	ZoneState model;
	ArrayList<ValueEventHandler> listeners;

	public SxmManager() {

		model = new ZoneState();

		listeners = new ArrayList<ValueEventHandler>();

	}

	/**
	 * Listeners are called on the caller's thread in registration order. notifyName and
	 * notifyKeyInfo follow the same loop with other payload types.
	 */
	private void notifyChannel(VoiceConfig packet) {
		Iterator<ValueEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(packet);
	}

	private void notifyName(SlotEntry slot) {
		Iterator<ValueEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(slot);
	}

	private void notifyKeyInfo(IndexTable names) {
		Iterator<ValueEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(names);

	}

	private void notifyTrackChange() {
		Iterator<ValueEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().sendClose();

	}

	@Override
	public SlotEntry getItem(int slot) {
		int zid;

		switch (slot) {
		case 0:
			zid = 0;
			break;
		case 1:
			zid = 1;
			break;
		case 2:
			zid = 2;
			break;
		case 3:
			zid = 3;
			break;
		case 4:
			zid = 4;
			break;
		default:
			return null;
		}

		return model.buildSlot(zid);
	}

	@Override
	public VoiceConfig getState() {
		return model.toSnapshot();
	}

	@Override
	public IndexTable getStatus() {
		return model.toIndexTable();
	}

	public void reset() {
		model.reset();
	}

	@Override
	public void addListener(ValueEventHandler list) {
		listeners.add(list);
	}

	@Override
	public void setHandler(LevelSetting2 target) {

		// Selection values 0 through 11 become channels 1 through 12, so value 4 sends channel 5.
		// Any other value, including a negative one, sends channel 13.
		ChannelSelectCommand command = new ChannelSelectCommand();
		switch (target.getValue()) {
		case 0:
			command.setChannel(1);
			break;
		case 1:
			command.setChannel(2);
			break;
		case 2:
			command.setChannel(3);
			break;
		case 3:
			command.setChannel(4);
			break;
		case 4:
			command.setChannel(5);
			break;
		case 5:
			command.setChannel(6);
			break;
		case 6:
			command.setChannel(7);
			break;
		case 7:
			command.setChannel(8);
			break;
		case 8:
			command.setChannel(9);
			break;
		case 9:
			command.setChannel(10);
			break;
		case 10:
			command.setChannel(11);
			break;
		case 11:
			command.setChannel(12);
			break;
		default:
			command.setChannel(13);
			break;
		}
		onCommand(command);
	}

	/**
	 * Empty here, so the command built by setHandler goes nowhere unless a subclass overrides this
	 * hook.
	 */
	protected void onCommand(CommandPacket command) {
	};

	public void handleCommand(CommandPacket command) {
		// A packet whose code matches but whose class does not raises ClassCastException during
		// the cast. The mismatch is logged, and for that packet neither the model nor any listener
		// is touched.
		switch (command.getCommand()) {
		case 71:
			try {
				ClockCommand p = (ClockCommand) command;

				model.loadHeader(p);

				notifyChannel(model.toSnapshot());

			} catch (ClassCastException e) {
				Logger.debug(TS_SXM_DEB, "CB_COMMAND_SXM_STATUS Cast Error ");
			}

			break;
		case 72:
			try {
				DeviceInfoCommand p = (DeviceInfoCommand) command;

				model.applySlot(p);

				// The slot is rebuilt from the packet's mode. Listeners are told only when the
				// model returns a slot, so a mode with no slot produces no notification.
				SlotEntry temp = model.buildSlot(p.getMode());
				if (temp != null) {
					notifyName(temp);
				}

			} catch (ClassCastException e) {
				Logger.debug(TS_SXM_DEB, "CB_COMMAND_SXM_NAME Cast Error ");
			}

			break;
		case 74:
			try {
				// Code 74 carries no payload: slots are cleared and each listener gets sendClose().
				model.resetSlots();

				notifyTrackChange();
			} catch (ClassCastException e) {
				Logger.debug(TS_SXM_DEB, "CB_COMMAND_SXM_TRACK_CHANGE Cast Error ");
			}

			break;
		case 75:
			try {
				ChannelListCommand p = (ChannelListCommand) command;

				model.setValues(p);

				notifyKeyInfo(model.toIndexTable());

			} catch (ClassCastException e) {
				Logger.debug(TS_SXM_DEB, "CB_COMMAND_SXM_KEY_INFO Cast Error ");
			}

			break;
		default:
			Logger.debug(TS_SXM_DEB, "Unknown Command");
			break;
		}

	}

	public void onPause() {

	}

	@Override
	public void removeListener(ValueEventHandler list) {
		// Removes the first equal entry. A listener that was never added leaves the list
		// unchanged.
		listeners.remove(list);
	}

}
