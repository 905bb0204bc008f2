/*
 * Packet with command number 12 and no payload: parse ignores its input, and serialize writes only
 * encodeCommand(command).
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class EmptyCommand extends CommandPacket{
	
	public EmptyCommand(){
		super();
		command = 12;
	}
	
	@Override
	public void parse(byte[] bytes) {
		
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(encodeCommand(command));
		
		return os;
	}
}
