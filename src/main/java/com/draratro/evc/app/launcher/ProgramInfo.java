/*
 * Carries the decoded program that StateEncoder.toProgramInfo builds: an id, a ChannelSet,
 * VolumeSettings, a count and a name.
 */
package com.draratro.evc.app.launcher;

public class ProgramInfo {
	private int id;
	private ChannelSet channels;
	private VolumeSettings settings;
	private int count;
	private String name;

	/**
	 * Every field gets a usable default, so getChannels and getSettings return objects and getName
	 * returns an empty string before any setter runs.
	 */
	public ProgramInfo()
	{
		this.id = 0;
		this.channels = new ChannelSet();
		this.settings = new VolumeSettings();
		this.count = 0;
		this.name = "";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setChannels(ChannelSet channels) {
		this.channels = channels;
	}
	public void setSettings(VolumeSettings settings) {
		this.settings = settings;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ChannelSet getChannels() {
		return channels;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public VolumeSettings getSettings() {
		return settings;
	}
	public int getCount() {
		return count;
	}
	public String getName() {
		return name;
	}
}
