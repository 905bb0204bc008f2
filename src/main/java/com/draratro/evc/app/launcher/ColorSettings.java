/*
 * Holds picture adjustment values and three timing values as plain ints, with no range checks in
 * any setter.
 */
package com.draratro.evc.app.launcher;

public class ColorSettings {
	private int brightness;
	private int contrast;
	private int hue;
	private int saturation;
	private int sharpness;
	private int delay;
	private int duration;
	private int timeout;

	/**
	 * Brightness, contrast, hue, saturation and sharpness start at 0x7f, which is 127; delay,
	 * duration and timeout start at zero.
	 */
	public ColorSettings()
	{
		this.brightness = 0x7f;
		this.contrast = 0x7f;
		this.hue = 0x7f;
		this.saturation = 0x7f;
		this.sharpness = 0x7f;
		this.delay = 0x00;
		this.duration = 0x00;

		this.timeout = 0x00;
	}

	public int getBrightness() {
		return brightness;
	}
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	public int getContrast() {
		return contrast;
	}
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}
	public int getSharpness() {
		return sharpness;
	}
	public void setSharpness(int sharpness) {
		this.sharpness = sharpness;
	}
	public int getHue() {
		return hue;
	}
	public void setHue(int hue) {
		this.hue = hue;
	}
	public int getSaturation() {
		return saturation;
	}
	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
	/**
	 * Any int is accepted and stored as given, and the same holds for setDuration and setTimeout.
	 */
	public void setDelay(int value) {
		this.delay=value;
	}
	public void setDuration(int value) {
		this.duration=value;
	}
	public void setTimeout(int value) {
		this.timeout=value;
	}

}
