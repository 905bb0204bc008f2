/*
 * Command packet with code 0x38 and no payload: parse ignores its input, and serialize writes only
 * the encoded command.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class KeepAlivePacket extends CommandPacket{
	public KeepAlivePacket(){
		command = (char)0x38;
	}

	@Override
	public void parse(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		stream.write(encodeCommand(command));

		return stream;
	}	
}
