/*
 * Command packet with code 0x23 and no payload: parse ignores its input, and serialize writes only
 * the encoded command.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class PingPacket extends CommandPacket {
	
	public PingPacket() {
		command = (char) 0x23;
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
