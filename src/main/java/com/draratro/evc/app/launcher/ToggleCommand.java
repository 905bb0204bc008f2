/*
 * Packet with command number 17 carrying a three-state mode. Byte 0x00 gives 0, 0x01 gives 1, and
 * 0xFF or any other byte gives 2.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ToggleCommand extends CommandPacket{
	private int mode = 2;
	
	public ToggleCommand(){
		super();
		command = 17;
	}
	
	public int getMode(){
		return mode;
	}
	
	@Override
	public void parse(byte[] bytes) {
		switch(bytes[5]){
		case 0x00: mode = 0; break;
		case 0x01: mode = 1; break;
		case (byte)0xFF:
		default : mode = 2; break;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(encodeCommand(command));
		switch(mode){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		// Mode 2, or any value other than 0 and 1, goes out as 0xFF.
		default: os.write((byte)  -1); break;
		}
		return os;
	}
}
