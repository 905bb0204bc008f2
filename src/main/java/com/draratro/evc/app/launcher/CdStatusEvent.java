/*
 * Holds the two counters as the model sets them: getPosition returns countA and getDuration
 * returns countB. Both read 0 until set.
 */
package com.draratro.evc.app.launcher;

/**
 * The two CD counters that DeviceState.buildCounters reports: the play position and the
 * duration, as the CD screen's time display shows them.
 */
public class CdStatusEvent extends BaseRecord {

	int countA = 0;
	int countB = 0;

	public int getPosition() {
		return countA;
	}

	public int getDuration() {
		return countB;
	}

	public void setCountA(int countA) {
		this.countA = countA;
	}

	public void setCountB(int countB) {
		this.countB = countB;
	}
}
