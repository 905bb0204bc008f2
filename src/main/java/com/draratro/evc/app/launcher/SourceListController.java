/*
 * handleCommand turns each packet into DeviceState changes first. It then pushes a snapshot
 * rebuilt from the model to every ModelEventHandler. The getEntry, getPrimary, getSecondary and
 * getTertiary getters rebuild the same snapshots on demand, so a handler added later can read the
 * current state. reset clears the model without notifying anyone. Keys leave only through
 * onCommand, which a subclass must override for anything to be sent.
 */
package com.draratro.evc.app.launcher;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The CD source: HU commands A0 to A5 update a DeviceState and reach the registered
 * ModelEventHandlers; CD keys go out as a LevelRecord (A2) through onCommand.
 */
public class SourceListController implements MenuController {

	private static final String TS_CD_DEB = "TS_CD_DEB";

	/**
	 * Keeps CD state between packets; every notification is built from it after the update.
	 */
	DeviceState model;
	/**
	 * Notified in the order added, with duplicates kept: a handler added twice gets each event
	 * twice, and removeListener drops one copy.
	 */
	ArrayList<ModelEventHandler> listeners;

	public SourceListController() {

		model = new DeviceState();

		listeners = new ArrayList<ModelEventHandler>();
	}

	private void notifyStatus(StateInfo info) {
		// A handler must not add or remove listeners from inside send, or the iterator throws
		// ConcurrentModificationException.
		Iterator<ModelEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(info);
	}

	private void notifyContent(ChannelSummary summary) {
		Iterator<ModelEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(summary);
	}

	private void notifyCounters(CdStatusEvent status) {
		Iterator<ModelEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(status);
	}

	private void notifyKeyInfo(IndexArray keys) {
		Iterator<ModelEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(keys);
	}

	private void notifyTrackChange() {
		Iterator<ModelEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().sendClear();
	}

	@Override
	public ChannelSummary getEntry(int i) {
		return model.buildChannel(i);
	}

	@Override
	public StateInfo getPrimary() {
		return model.buildStatus();
	}

	@Override
	public CdStatusEvent getSecondary() {
		return model.buildCounters();
	}

	@Override
	public IndexArray getTertiary() {
		return model.buildIndexes();
	}

	public void reset() {
		model.reset();
	}

	@Override
	public void addListener(ModelEventHandler list) {
		listeners.add(list);
	}

	/**
	 * Keys 0 to 4 (play/pause, AMS+, AMS-, album up, album down) send levels 1 to 5, the key
	 * codes the HU lists in A5; any other key sends 6, which goes out as 255.
	 */
	@Override
	public void setHandler(IntervalSetting key) {

		LevelRecord command = new LevelRecord();
		// Levels are the key plus one, e.g. key 2 (AMS-) sends level 3.
		switch (key.getInterval()) {
		case 0:
			command.setLevel(1);
			break;
		case 1:
			command.setLevel(2);
			break;
		case 2:
			command.setLevel(3);
			break;
		case 3:
			command.setLevel(4);
			break;
		case 4:
			command.setLevel(5);
			break;
		default:
			command.setLevel(6);
			break;
		}
		onCommand(command);
	}

	/**
	 * Hook for subclasses to send the built command; it does nothing here.
	 */
	protected void onCommand(CommandPacket command) {
	};

	/**
	 * A packet whose class does not match its command code is logged and dropped, and listeners
	 * are not notified.
	 */
	public void handleCommand(CommandPacket command) {
		switch (command.getCommand()) {
		case 61:
			try {
				RangeRecord p = (RangeRecord) command;

				model.applyStatus(p);

				// Listeners get the status rebuilt from the model, not the packet.
				notifyStatus(model.buildStatus());

			} catch (ClassCastException e) {
				Logger.debug(TS_CD_DEB, "CB_COMMAND_CD_STATUS Cast Error ");
			}
			break;
		case 62:
			try {
				NamedTextRecord p = (NamedTextRecord) command;

				model.applyChannelUpdate(p);

				// Only the entry named by the packet's mode is rebuilt and sent.
				notifyContent(model.buildChannel(p.getModeA()));

			} catch (ClassCastException e) {
				Logger.debug(TS_CD_DEB, "CB_COMMAND_CD_NAME Cast Error ");
			}
			break;
		case 64:
			try {
				BcdRecord p = (BcdRecord) command;

				model.applyCounters(p);

				// The counters are sent as the model now holds them, position and duration
				// together.
				notifyCounters(model.buildCounters());

			} catch (ClassCastException e) {
				Logger.debug(TS_CD_DEB, "CB_COMMAND_CD_TIME Cast Error ");
			}
			break;
		case 65:
			// Code 65 carries no payload: counters and texts are cleared and each listener gets
			// sendClear().
			model.clearCounters();

			notifyTrackChange();
			break;
		case 66:
			try {
				ListRecord p = (ListRecord) command;

				model.applyIndexes(p);

				// The key list is rebuilt from the model after the update and sent whole.
				notifyKeyInfo(model.buildIndexes());

			} catch (ClassCastException e) {
				Logger.debug(TS_CD_DEB, "CB_COMMAND_CD_KEY_INFO Cast Error ");
			}
			break;
		default:
			// Any code other than 61, 62, 64, 65 and 66 lands here, changes nothing and notifies
			// no one.
			Logger.debug(TS_CD_DEB, "Unknown Command");
			break;
		}
	}

	/**
	 * Called on a locale change; the model holds no localised text.
	 */
	public void refresh() {

	}

	@Override
	public void removeListener(ModelEventHandler list) {
		listeners.remove(list);
	}
}
