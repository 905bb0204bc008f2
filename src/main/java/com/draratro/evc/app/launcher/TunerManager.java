/*
 * Keeps a StateEncoder model in step with tuner command packets carrying codes 26, 27, 29 and 30,
 * and broadcasts each update to ConfigEventHandler listeners. Codes 26, 27 and 30 change the
 * program info and send it through notifyStatus. Code 29 replaces the value array, which is sent
 * through notifyTunerName. setHandler builds a RangeModeCommand and hands it to the overridable
 * onCommand hook.
 */
package com.draratro.evc.app.launcher;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class TunerManager implements SettingsHost {

	private static final String TS_TUNER_DEB = "TS_TUNER_DEB";

	StateEncoder model;

	ArrayList<ConfigEventHandler> listeners;

	public TunerManager() {

		model = new StateEncoder();

		listeners = new ArrayList<ConfigEventHandler>();
	}

	private void notifyStatus(ProgramInfo packet) {
		Iterator<ConfigEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(packet);
	}

	private void notifyTunerName(ValueArray names) {
		Iterator<ConfigEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(names);
	}

	@Override
	public ProgramInfo getSource() {
		return model.toProgramInfo();
	}

	@Override
	public ValueArray getTarget() {
		return model.toValueArray();
	}

	public void reset() {
		model.reset();
	}

	@Override
	public void addListener(ConfigEventHandler list) {
		listeners.add(list);
	}

	@Override
	public void setHandler(RangeSetting command) {

		RangeModeCommand temp = new RangeModeCommand();

		// Limits 0 through 11 become modes 1 through 12, so limit 7 sends mode 8. Any other limit,
		// including a negative one, sends 127.
		switch (command.getLimit()) {
		case 0:
			temp.setMode(1);
			break;
		case 1:
			temp.setMode(2);
			break;
		case 2:
			temp.setMode(3);
			break;
		case 3:
			temp.setMode(4);
			break;
		case 4:
			temp.setMode(5);
			break;
		case 5:
			temp.setMode(6);
			break;
		case 6:
			temp.setMode(7);
			break;
		case 7:
			temp.setMode(8);
			break;
		case 8:
			temp.setMode(9);
			break;
		case 9:
			temp.setMode(10);
			break;
		case 10:
			temp.setMode(11);
			break;
		case 11:
			temp.setMode(12);
			break;
		default:
			temp.setMode(127);
			break;
		}

		onCommand(temp);
	}

	/**
	 * Empty hook, so the RangeModeCommand built in setHandler leaves this class only when a
	 * subclass overrides it.
	 */
	protected void onCommand(CommandPacket command) {
	};

	public void handleCommand(CommandPacket command) {
		// Each case casts to the class its code expects. A mismatched class is logged, and for
		// that packet neither the model nor any listener is touched.
		switch (command.getCommand()) {
		case 26:
			try {
				DeviceInfoCommand2 p = (DeviceInfoCommand2) command;

				model.loadHeader(p);

				notifyStatus(model.toProgramInfo());

			} catch (ClassCastException e) {
				Logger.debug(TS_TUNER_DEB, "CB_COMMAND_TUNER_STATUS Cast Error ");
			}
			break;
		case 27:

			try {
				NamedStatusCommand p = (NamedStatusCommand) command;

				// Name updates change the program info, so listeners receive the full ProgramInfo
				// rather than just the name.
				model.setSlotValue(p);

				notifyStatus(model.toProgramInfo());

			} catch (ClassCastException e) {
				Logger.debug(TS_TUNER_DEB, "CB_COMMAND_TUNER_NAME Cast Error ");
			}

			break;
		case 29:

			try {
				ValueArrayCommand p = (ValueArrayCommand) command;

				model.setValues(p);

				notifyTunerName(model.toValueArray());

			} catch (ClassCastException e) {
				Logger.debug(TS_TUNER_DEB, "CB_COMMAND_TUNER_KEY_INFO Cast Error ");
			}
			break;
		case 30: {
			try {
				LabelCommand p = (LabelCommand) command;

				model.applyChannel(p);

				notifyStatus(model.toProgramInfo());

			} catch (ClassCastException e) {
				Logger.debug(TS_TUNER_DEB, "CB_COMMAND_TUNER_NAME Cast Error ");
			}

		}
			break;
		default:
			Logger.debug(TS_TUNER_DEB, "Unknown Command");
			break;
		}

	}

	public void onPause() {

	}

	@Override
	public void removeListener(ConfigEventHandler list) {
		// The empty check only skips the call; removing a listener that is not registered leaves
		// the list unchanged either way.
		if (listeners.isEmpty() != true)
			listeners.remove(list);
	}

}
