/*
 * Holds a value starting at 1; flag starts at 0 and has no accessor.
 */
package com.draratro.evc.app.launcher;

public class ModeSetting {
	
	int value = 1;
	int flag  = 0;
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
}
