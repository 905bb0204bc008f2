/*
 * Carries a single selection byte at payload index 5. parse keeps whatever toUnsigned returns, and
 * serialize writes only 1..8, using 1 for anything else.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class SelectRecord extends CommandPacket {
	int selection = 0;

	public SelectRecord() {
		command = 2;
	}

	public int getSelection() {
		return selection;
	}

	@Override
	public void parse(byte[] msgData) {
		selection = toUnsigned(msgData[5]);
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));
		
		// A default record (selection 0) and a parsed 9 both serialize as 1, while getSelection
		// still returns 0 or 9.
		switch(selection){
		case 1: outputData.write(1); break;
		case 2: outputData.write(2); break;
		case 3: outputData.write(3); break;
		case 4: outputData.write(4); break;
		case 5: outputData.write(5); break;
		case 6: outputData.write(6); break;
		case 7: outputData.write(7); break;
		case 8: outputData.write(8); break;
		default: outputData.write(1); break;
		}
		
		return outputData;
	}

}
