package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * Command-only packet: parse ignores the data and serialize adds no payload.
 */
public class EmptyRecord extends CommandPacket {
	
	public EmptyRecord() {
		command = 65;
	}

	@Override
	public void parse(byte[] msgData) {}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));

		return outputData;
	}

}
