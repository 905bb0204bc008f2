/*
 * Packet with command number 28 whose mode passes through a lookup table: bytes 0x01 to 0x06 mean
 * modes 1 to 6, and 0x11 to 0x16 mean modes 7 to 12. parse fills the mode from bytes[5], and
 * serialize writes encodeCommand(command) then the mapped byte.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class RangeModeCommand extends CommandPacket{
	private int mode = 0x7F;
	
	public RangeModeCommand(){
		super();
		command = 28;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
	
	@Override
	public void parse(byte[] bytes) {
		
		// Byte 0x00 parses to 0x7F like any unknown byte, so it is sent back as 0x7F. Mode 0,
		// which serializes as 0x00, only comes from setMode.
		switch(bytes[5]){
		case 0x00: setMode(0x7F); break;
		case 0x01: setMode(1); break;
		case 0x02: setMode(2); break;
		case 0x03: setMode(3); break;
		case 0x04: setMode(4); break;
		case 0x05: setMode(5); break;
		case 0x06: setMode(6); break;
		case 0x11: setMode(7); break;
		case 0x12: setMode(8); break;
		case 0x13: setMode(9); break;
		case 0x14: setMode(10); break;
		case 0x15: setMode(11); break;
		case 0x16: setMode(12); break;
		default  : setMode(0x7F); break;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(encodeCommand(command));
		switch(mode){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		case 2: os.write((byte)0x02); break;
		case 3: os.write((byte)0x03); break;
		case 4: os.write((byte)0x04); break;
		case 5: os.write((byte)0x05); break;
		case 6: os.write((byte)0x06); break;
		case 7: os.write((byte)0x11); break;
		case 8: os.write((byte)0x12); break;
		case 9: os.write((byte)0x13); break;
		case 10: os.write((byte)0x14); break;
		case 11: os.write((byte)0x15); break;
		case 12: os.write((byte)0x16); break;
		default: os.write((byte)0x7F); break;
		}
		return os;
	}
}
