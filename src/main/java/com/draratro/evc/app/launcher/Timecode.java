/*
 * Splits a total second count into minutes and seconds, keeps a frame count, and prints them
 * without zero padding. For example (125, 7) gives 2 minutes 5 seconds and prints "2:5:7", while
 * (5, 7) prints "5:7" because minutes are 0.
 */
package com.draratro.evc.app.launcher;

public class Timecode {
	protected int minutes;
	protected int seconds;
	protected int frames;
	
	public Timecode(){
		minutes = 0;
		seconds = 0;
		frames = 0;
	}
	
	public Timecode(int sec, int fra) {
		minutes = sec / 60;
		seconds = sec % 60;
		frames = fra;
	}
	
	public int getMinutes() { return minutes; }
	
	public void setTime(int sec, int fra) {
		minutes = sec / 60;
		seconds = sec % 60;
		frames = fra;		
	}
	
	public int getSeconds() { return seconds; }
	
	public int getFrames() { return frames; }
	
	@Override
	public String toString() {
		String rc;
		if (minutes > 0) {
			rc = new String(String.valueOf(minutes)
				+ ":" + String.valueOf(seconds)
				+ ":" + String.valueOf(frames));
		} else {
			rc = new String(String.valueOf(seconds)
				+ ":" + String.valueOf(frames));				
		}
		return rc;
	}

}
