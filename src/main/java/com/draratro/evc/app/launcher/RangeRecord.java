/*
 * Carries an option code plus a start and an end value, each value split into two BCD bytes. parse
 * reads the option from byte 5 and the range from bytes 6..9. serialize writes them back, and its
 * option table inverts the one in parse.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class RangeRecord extends CommandPacket {
	
	/**
	 * 10 stands for an unknown option and is written as 255.
	 */
	private int option = 10;
	private int rangeStart;
	private int rangeEnd;
	
	public RangeRecord() {
		command = 61;
	}

	public int getOption() {
		return option;
	}

	@Override
	public void parse(byte[] msgData) {
		// Wire values 1..6 are reordered, so wire 1 gives option 3 and wire 6 gives option 1. Wire
		// 0 and 7..9 keep their value.
		switch(msgData[5]){
			case 0: option = 0; break;
			case 1: option = 3; break;
			case 2: option = 2; break;
			case 3: option = 4; break;
			case 4: option = 5; break;
			case 5: option = 6; break;
			case 6: option = 1; break;
			case 7: option = 7; break;
			case 8: option = 8; break;
			case 9: option = 9; break;
			default: option = 10; break;
		}
		
		try{
			// Bytes 6 and 7 are the start's hundreds and remainder, so halves that decode to 12
			// and 34 give 1234. Bytes 8 and 9 do the same for the end.
			final int rHR = decodeBcd(msgData[6]) * 100;
			final int rLR = decodeBcd(msgData[7]);

			final int rHE = decodeBcd(msgData[8]) * 100;
			final int rLE = decodeBcd(msgData[9]);

			// Both fields are set only after all four reads succeed. A short array therefore
			// yields 0 and 0, never one new value beside one old value.
			rangeStart = rHR + rLR;
			rangeEnd = rHE + rLE;
		} catch(IndexOutOfBoundsException e){
			rangeStart = 0;
			rangeEnd = 0;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));
		
		switch(option){
			case 0: outputData.write(0); break;
			// Option 3 goes back out as 1 and option 1 as 6, matching parse.
			case 1: outputData.write(6); break;
			case 2: outputData.write(2); break;
			case 3: outputData.write(1); break;
			case 4: outputData.write(3); break;
			case 5: outputData.write(4); break;
			case 6: outputData.write(5); break;
			case 7: outputData.write(7); break;
			case 8: outputData.write(8); break;
			case 9: outputData.write(9); break;
			default: outputData.write(255); break;
		}
		
		// Written as two BCD halves: 1234 gives bytes 0x12 and 0x34.
		outputData.write(toBcd(rangeStart / 100));
		outputData.write(toBcd(rangeStart % 100));
		outputData.write(toBcd(rangeEnd / 100));
		outputData.write(toBcd(rangeEnd % 100));
		
		return outputData;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

}
