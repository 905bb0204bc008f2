/*
 * Packet with command number 14 carrying one byte. parse stores bytes[5] through toUnsigned, and
 * serialize writes encodeCommand(command) then toSignedByte(value). There is no setter.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModeValueCommand extends CommandPacket{
	int value = 0;
	
	public ModeValueCommand(){
		super();
		command = 14;
	}
	
	public int getValue(){
		return value;
	}
	
	@Override
	public void parse(byte[] bytes) {
		value = toUnsigned(bytes[5]);
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(encodeCommand(command));
		os.write(toSignedByte(value));
		
		return os;
	}
	
}
