/*
 * Holds the state code, which reads 10 until setState runs, and the range ends valueA and valueB,
 * which start at 0. Only the code has a getter.
 */
package com.draratro.evc.app.launcher;

/**
 * The CD state that DeviceState.buildStatus reports: a state code 0 to 10 and the two ends of the
 * current range.
 */
public class StateInfo extends BaseRecord {

	int state = 10;
	int valueA = 0;
	int valueB = 0;

	public int getCode() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setValueA(int valueA) {
		this.valueA = valueA;
	}

	public void setValueB(int valueB) {
		this.valueB = valueB;
	}
}
