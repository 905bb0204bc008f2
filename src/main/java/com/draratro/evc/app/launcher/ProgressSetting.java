/*
 * Holds one progress value, 4 until set; StateController.buildState sets 0 to 3.
 */
package com.draratro.evc.app.launcher;

public class ProgressSetting {

	private int progress = 4;
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
}
