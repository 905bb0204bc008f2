/*
 * Holds one level value that starts at 15 until setLevel changes it.
 */
package com.draratro.evc.app.launcher;

public class LevelSetting {

	int level = 15;
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
}
