/*
 * Packet with command number 18 carrying one byte. setValue stores it, serialize writes
 * encodeCommand(command) then toSignedByte(value), and parse reads bytes[5] through toUnsigned.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ValueSetCommand extends CommandPacket{
	private int value = 0;
	
	public ValueSetCommand(){
		super();
		command = 18;
	}
	
	public void setValue(int value){
		this.value = value;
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
