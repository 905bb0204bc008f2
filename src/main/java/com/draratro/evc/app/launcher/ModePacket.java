/*
 * Command packet 0x36 that carries one mode byte. parse maps the byte at offset 5 to a mode index
 * from 0 to 9, and serialize writes the matching byte back after the command, so the two switches
 * undo each other. An unknown byte or index becomes 0x7f.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModePacket extends CommandPacket {
	
	/**
	 * 0x7f marks an unknown mode. setMode accepts any int, and serialize sends 0x7f for values
	 * outside 0 to 9.
	 */
	private int mode;
	
	public ModePacket() {
		command = (char) 0x36;
		mode = 0x7f;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void parse(byte[] data) {
		switch (data[5]) {
		case 0x10: 
			mode = 0;
			break;
			
		case 0x20: 
			mode = 1;
			break;

		case 0x21: 
			mode = 2;
			break;
			
		case 0x30: 
			mode = 3;
			break;
			
		case 0x31: 
			mode = 4;
			break;
			
		case 0x40: 
			mode = 5;
			break;
			
		case 0x41: 
			mode = 6;
			break;

		case 0x50: 
			mode = 7;
			break;
			
		case 0x51: 
			mode = 8;
			break;

		// The cast is needed because data[5] is a signed byte: 0xA0 arrives as -96, so the int 160
		// would never match.
		case (byte) 0xA0: 
			mode = 9;
			break;

		default: 
			mode = 0x7f;
			break;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(encodeCommand(command));

		switch (mode) {
		case 0: 
			stream.write(0x10);
			break;
			
		case 1:
			stream.write(0x20);
			break;

		case 2:
			stream.write(0x21);
			break;
			
		case 3:
			stream.write(0x30);
			break;

		case 4:
			stream.write(0x31);
			break;
			
		case 5:
			stream.write(0x40);
			break;
			
		case 6:
			stream.write(0x41);
			break;

		case 7:
			stream.write(0x50);
			break;
			
		case 8:
			stream.write(0x51);
			break;
		
		case 9:
			stream.write(0xA0);
			break;
						
		default:
			stream.write(0x7f);
			break;
		}
		
		return stream;
	}
}
