/*
 * Holds the audio values that StateEncoder.toProgramInfo derives; volume and maxVolume default to
 * 0x7f, and the rest default to zero.
 */
package com.draratro.evc.app.launcher;

public class VolumeSettings {
	private int volume;
	private int band;
	private int offset;
	private int maxVolume;
	private int mode;

	public VolumeSettings()
	{
		this.volume = 0x7f;
		this.band = 0;
		this.offset = 0;
		this.maxVolume = 0x7f;
		this.mode = 0;

	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume)
	{
		this.volume = volume;
	}
	public int getBand() {
		return band;
	}
	/**
	 * Bands above 16 store 0 instead, so 17 gives 0, while negative values are kept.
	 */
	public void setBand(int band)
	{
		if(band > 16){
			this.band = 0;
		}else{
			this.band = band;
		}
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	public int getMaxVolume() {
		return maxVolume;
	}
	public void setMaxVolume(int maxVolume)
	{
		this.maxVolume = maxVolume;
	}
	public int getMode() {
		return mode;
	}
	/**
	 * Modes above 3 store 0 instead, so 5 gives 0 while 3 stays 3.
	 */
	public void setMode(int mode)
	{
		if(mode > 3){
			this.mode = 0;
		}else{
			this.mode = mode;
		}
	}
}
