/*
 * Holds nine SearchState references, one per numbered channel, for a ProgramInfo. The constructor
 * gives each channel a fresh SearchState, so getters return non-null objects until a setter stores
 * null. Setters keep the reference they are given rather than a copy. StateEncoder.toProgramInfo
 * fills a set with the encoder's own SearchState objects, so that set and the encoder share them.
 */
package com.draratro.evc.app.launcher;

public class ChannelSet {
	private SearchState channel1;
	private SearchState channel2;
	private SearchState channel3;
	private SearchState channel4;
	private SearchState channel5;
	private SearchState channel6;
	private SearchState channel7;
	private SearchState channel8;
	private SearchState channel9;

	/**
	 * Each channel starts as its own new SearchState, so changing one channel never affects
	 * another.
	 */
	public ChannelSet()
	{
		channel1 = new SearchState();
		channel2 = new SearchState();
		channel3 = new SearchState();
		channel4 = new SearchState();
		channel5 = new SearchState();
		channel6 = new SearchState();
		channel7 = new SearchState();
		channel8 = new SearchState();
		channel9 = new SearchState();
	}
	public SearchState getChannel1() {
		return channel1;
	}
	/**
	 * Stores the caller's object itself, so later changes to it show through getChannel1; the
	 * other setters behave the same way.
	 */
	public void setChannel1(SearchState channel1) {
		this.channel1 = channel1;
	}
	public SearchState getChannel2() {
		return channel2;
	}
	public void setChannel2(SearchState channel2) {
		this.channel2 = channel2;
	}
	public SearchState getChannel3() {
		return channel3;
	}
	public void setChannel3(SearchState channel3) {
		this.channel3 = channel3;
	}
	public SearchState getChannel4() {
		return channel4;
	}
	public void setChannel4(SearchState channel4) {
		this.channel4 = channel4;
	}
	public SearchState getChannel5() {
		return channel5;
	}
	public void setChannel5(SearchState channel5) {
		this.channel5 = channel5;
	}
	public SearchState getChannel6() {
		return channel6;
	}
	public void setChannel6(SearchState channel6) {
		this.channel6 = channel6;
	}
	public SearchState getChannel7() {
		return channel7;
	}
	public void setChannel7(SearchState channel7) {
		this.channel7 = channel7;
	}
	public SearchState getChannel8() {
		return channel8;
	}
	public void setChannel8(SearchState channel8) {
		this.channel8 = channel8;
	}
	public SearchState getChannel9() {
		return channel9;
	}
	public void setChannel9(SearchState channel9) {
		this.channel9 = channel9;
	}

}
