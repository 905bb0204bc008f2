package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * Message serialization.
 *
 */
public class MessageSerializer {

	/**
	 * Returns a byte array stream.
	 * @param msg Message
	 * @return Byte array stream
	 */
	public ByteArrayOutputStream getStream(CommandPacket msg) {
		// Serialization is done by the packet itself, so msg must not be null.
		ByteArrayOutputStream buffer = msg.serialize();
		return buffer;
	}
}
