package com.draratro.evc.app.launcher;

public class ChannelSummary {

	/**
	 * The default 4 remains for an index outside 0 to 2, unless all channels are ready.
	 */
	int priority = 4;
	SearchState channel = new SearchState();
	
	ChannelSummary() {
	}
	
	public String getName() {
		return channel.getText();
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setChannel(SearchState channel) {
		this.channel = channel;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * The channel's state as getChannelIndex maps it (DeviceCommand.getChannelState for USB):
	 * 1 when its text is valid.
	 */
	public int getStatus() {
		return getChannelIndex();
	}
	
	/**
	 * Type 1 gives index 0, type 2 gives 1, and anything else gives 2.
	 */
	public int getChannelIndex() {
		
		int index = 2;
	
		switch (channel.getType()) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		default:
			break;
		}
		
		return index;
	}
}
