/*
 * Carries one mode of 0..3 in payload byte 5. parse maps unknown bytes to 0, while serialize
 * writes 127 for any mode outside 0..3.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModeRecord extends CommandPacket {
	
	/**
	 * Stays 127 until parse runs, so a fresh record serializes its mode as 127; after parse the
	 * mode is always 0..3.
	 */
	int mode = 127;
	
	public ModeRecord() {
		command = 67;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void parse(byte[] msgData) {
		switch (msgData[5]) {
		case 0: {
			mode = 0;
		} break;
		case 1: {
			mode = 1;
		} break;
		case 2: {
			mode = 2;
		} break;
		case 3: {
			mode = 3;
		} break;
		default: {
			mode = 0;
		} break;
		}		
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));

		switch(mode){
			case 0: outputData.write(0); break;
			case 1: outputData.write(1); break;
			case 2: outputData.write(2); break;
			case 3: outputData.write(3); break;
			default: outputData.write(127); break;
		}
		
		return outputData;
	}

}
