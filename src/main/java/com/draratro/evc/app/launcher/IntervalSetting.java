/*
 * Holds one interval value, 5 until set, as a BaseRecord.
 */
package com.draratro.evc.app.launcher;

public class IntervalSetting extends BaseRecord {
	
	int interval = 5;
	
	public int getInterval() {
		return interval;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
}
