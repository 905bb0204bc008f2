/*
 * Carries a level of 1..5 in payload byte 5, with 6 standing for anything else. serialize writes
 * the command and one level byte.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class LevelRecord extends CommandPacket {
	
	private int level = 6;
	
	public LevelRecord() {
		command = 63;
	}
	
	public void setLevel(int level){
		this.level = level;
	}

	@Override
	public void parse(byte[] msgData) {
		// Wire 0 and any byte outside 1..5 become 6. That includes bytes above 127, which read as
		// negative.
		switch (msgData[5]) {
		case 0: {
			level = 6;
		}break;
		case 1: {
			level = 1;
		}break;
		case 2: {
			level = 2;
		}break;
		case 3: {
			level = 3;
		}break;
		case 4: {
			level = 4;
		}break;
		case 5: {
			level = 5;
		}break;
		default: {
			level = 6;
		}break;
		}
		
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();

		outputData.write(encodeCommand(command));
		
		// Level 6 and any value not in 0..5 go out as 255. A 0 is written only after setLevel(0),
		// because parse never yields 0.
		switch(level){
			case 0: outputData.write(0); break;
			case 1: outputData.write(1); break;
			case 2: outputData.write(2); break;
			case 3: outputData.write(3); break;
			case 4: outputData.write(4); break;
			case 5: outputData.write(5); break;
			default: outputData.write(255); break;
		}
		
		return outputData;
	}

}
