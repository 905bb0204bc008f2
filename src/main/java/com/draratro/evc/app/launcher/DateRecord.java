/*
 * Carries three two-digit packed-BCD values in payload bytes 5, 6 and 7. parse decodes them to
 * ints, and serialize writes the command followed by the same three bytes.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class DateRecord extends CommandPacket {

	int firstBcd = 0;
	int secondBcd = 0;
	int thirdBcd = 0;
	
	public DateRecord() {
		command = 1;
	}

	@Override
	public void parse(byte[] msgData) {
		final byte b0 = msgData[5], b1 = msgData[6], b2 = msgData[7];
		
		// The high nibble is tens and the low nibble units, with no digit check: 0x25 gives 25,
		// and 0xAB gives 111.
		firstBcd = (b0 & 0xF) + (((b0 & 0xF0) >> 4) * 10);
		secondBcd = (((b1 & 0xF0) >> 4) * 10) + (b1 & 0xF);
		thirdBcd = (((b2 & 0xF0) >> 4) * 10) + (b2 & 0xF);
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));

		// Values 0..99 round-trip exactly: 25 becomes (2 << 4) + 5, which is 0x25.
		outputData.write( (byte)( ( ((firstBcd / 10 << 4) & 0xF0) + ((firstBcd % 10) & 0xF) ) & 0xFF) );
		outputData.write( (byte)( ( ((secondBcd / 10 << 4) & 0xF0) + ((secondBcd % 10) & 0xF) ) & 0xFF) );
		outputData.write( (byte)( ( ((thirdBcd / 10 << 4) & 0xF0) + ((thirdBcd % 10) & 0xF) ) & 0xFF) );

		return outputData;
	}

}
