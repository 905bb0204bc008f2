/*
 * Incoming packets are applied to the model first. handleCommand casts each packet to the record
 * class for its code and folds it into the StateController. It then builds a fresh snapshot from
 * the model and sends it to every handler, so listeners always see model state rather than raw
 * packets. getItem, getState and getIdentifier read the same model on demand. reset clears the
 * model without notifying anyone. Outgoing keys take the other path, from setHandler to onCommand.
 */
package com.draratro.evc.app.launcher;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The BT phone source: HU commands B0, B1 and B3 update a StateController and reach the
 * registered StateEventHandlers; phone keys go out as an InputPacket (B2) through onCommand.
 */
public class ItemListController implements ItemController {

	private static final String TS_BTPHONE_DEB = "TS_BTPHONE_DEB";

	/**
	 * The single store of phone state: handleCommand writes it, and every getter and notification
	 * reads snapshots built from it.
	 */
	StateController model;
	/**
	 * Notified in the order added, with duplicates kept: a handler added twice gets each event
	 * twice, and removeListener drops one copy.
	 */
	ArrayList<StateEventHandler> listeners;

	public ItemListController() {

		model = new StateController();

		listeners = new ArrayList<StateEventHandler>();
	}

	private void notifyState(ProgressSetting state) {
		// A handler must not add or remove listeners from inside send, since the iterator would
		// then throw ConcurrentModificationException.
		Iterator<StateEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(state);
	}

	private void notifyLine(ChannelReport report) {
		Iterator<StateEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(report);
	}

	private void notifyList(ModeSetting event) {
		Iterator<StateEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(event);
	}

	@Override
	public ChannelReport getItem(int i) {
		return model.buildSnapshot(i);
	}

	@Override
	public ProgressSetting getState() {
		return model.buildState();
	}

	@Override
	public Integer getIdentifier() {
		return model.getLastValue();
	}

	public void reset() {
		model.reset();
	}

	@Override
	public void addListener(StateEventHandler list) {
		listeners.add(list);
	}

	/**
	 * Keys 0 to 9 (voice dial, redial, presets 1 to 6, cancel, OK) select inputs 1 to 10; any other
	 * key selects 0, which goes out as 0xff.
	 */
	@Override
	public void setHandler(LevelSetting key) {

		InputPacket command = new InputPacket();
		// The key's level is shifted up by one, e.g. level 3 (preset 2) sends input 4.
		switch (key.getLevel()) {
		case 0:
			command.setInput(1);
			break;
		case 1:
			command.setInput(2);
			break;
		case 2:
			command.setInput(3);
			break;
		case 3:
			command.setInput(4);
			break;
		case 4:
			command.setInput(5);
			break;
		case 5:
			command.setInput(6);
			break;
		case 6:
			command.setInput(7);
			break;
		case 7:
			command.setInput(8);
			break;
		case 8:
			command.setInput(9);
			break;
		case 9:
			command.setInput(10);
			break;
		default:
			command.setInput(0);
			break;
		}
		// Nothing leaves this class unless a subclass overrides onCommand.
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
		case 67:
			try {
				ModeRecord p = (ModeRecord) command;

				model.applyMode(p);

				// Listeners get the whole state rebuilt from the model after the update, not the
				// packet itself.
				notifyState(model.buildState());

			} catch (ClassCastException e) {
				Logger.debug(TS_BTPHONE_DEB, "CB_COMMAND_BTPHONE_STATUS Cast Error ");
			}
			break;
		case 68:
			try {
				TextRecord p = (TextRecord) command;

				model.applyReport(p);

				// Only the line for the packet's display mode is rebuilt and sent.
				notifyLine(model.buildSnapshot(p.getDisplayMode()));

			} catch (ClassCastException e) {
				Logger.debug(TS_BTPHONE_DEB, "CB_COMMAND_BTPHONE_NAME Cast Error ");
			}
			break;
		case 70:
			try {
				LevelPacket p = (LevelPacket) command;

				model.applyStatus(p);

				// The preset texts were just cleared: the list event carries the status.
				ModeSetting event = new ModeSetting();
				event.setValue(p.getStatus());
				notifyList(event);

			} catch (ClassCastException e) {
				Logger.debug(TS_BTPHONE_DEB, "CB_COMMAND_BTPHONE_PRESET Cast Error ");
			}
			break;
		default:
			// Any other code changes nothing and notifies no one.
			Logger.debug(TS_BTPHONE_DEB, "Unknown Command");
			break;
		}
	}

	/**
	 * Called on a locale change; the model holds no localised text.
	 */
	public void refresh() {

	}

	@Override
	public void removeListener(StateEventHandler list) {
		listeners.remove(list);
	}
}
