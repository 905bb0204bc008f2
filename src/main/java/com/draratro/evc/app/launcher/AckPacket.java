/*
 * Command packet with code 0x37 and no payload: parse ignores its input, and serialize writes only
 * the encoded command.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class AckPacket extends CommandPacket {
	public AckPacket() {
		command = 0x37;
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
