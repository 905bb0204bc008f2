/*
 * Holds two flags read from payload bytes 5 and 6. serialize writes the command and then collapses
 * each flag to 0 or 1.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class FlagRecord extends CommandPacket {

	private final int firstOffset = 5;
	private final int secondOffset = 6;
	
	private final byte firstDefault = 0;
	private final byte secondDefault = 1;
	private final byte thirdDefault = 0;
	private final byte fourthDefault = 1;
	
	/**
	 * Both flags are 1 before any parse, so a fresh record serializes them as 1, 1.
	 */
	private int firstFlag = secondDefault;
	private int secondFlag = fourthDefault;

	public FlagRecord() {
		command = 7;
	}

	public int getFirstFlag() {
		return firstFlag;
	}

	@Override
	public void parse(byte[] msgData) {
		// The value toUnsigned returns is kept unchanged, so the getters can report values other
		// than 0 and 1.
		firstFlag = toUnsigned(msgData[firstOffset]);
		secondFlag = toUnsigned(msgData[secondOffset]);
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));
		
		// Zero stays 0 and any other value becomes 1: a parsed 7 reads back as 7 but is written as
		// 1.
		switch(firstFlag){
			case 0: outputData.write(firstDefault); break;
			default: outputData.write(secondDefault); break;
		}
		
		switch(secondFlag){
			case 0: outputData.write(thirdDefault); break;
			default: outputData.write(fourthDefault); break;
		}
		
		return outputData;
	}

	public int getSecondFlag() {
		return secondFlag;
	}

}
