/*
 * Command packet 0x1F carrying five code bytes and three four-digit values. parse checks each code
 * byte at offsets 5 to 9 against its own accepted set and stores 0x7f for anything else; it then
 * decodes the values from byte pairs at offsets 10 to 15. serialize writes the command, the five
 * codes and then each value as two BCD bytes. The class has no setters, so serialize sends what
 * parse last stored, or the defaults if parse was never called.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class SettingsPacket extends CommandPacket {

	/**
	 * 0x7f means the byte was outside its accepted set, or that parse has not run yet.
	 */
	private int firstCode = 0x7f;
	private int secondCode = 0x7f;
	private int thirdCode = 0x7f;
	private int fourthCode = 0x7f;
	private int fifthCode = 0x7f;
	private int value1 = 0;
	private int value2 = 0;
	private int value3 = 0;

	public SettingsPacket() {
		command = (char) 0x1F;
	}

	public int getFirstCode() {
		return firstCode;
	}

	@Override
	public void parse(byte[] data) {
		// Accepted sets: byte 5 from 0 to 9, byte 6 from 0 to 3, bytes 7 and 9 either 0 or 1, and
		// byte 8 from 0 to 6.
		switch (data[5]) {
		case 0x00:
			firstCode = 0x00;
			break;

		case 0x01:
			firstCode = 0x01;
			break;

		case 0x02:
			firstCode = 0x02;
			break;

		case 0x03:
			firstCode = 0x03;
			break;

		case 0x04:
			firstCode = 0x04;
			break;

		case 0x05:
			firstCode = 0x05;
			break;

		case 0x06:
			firstCode = 0x06;
			break;

		case 0x07:
			firstCode = 0x07;
			break;

		case 0x08:
			firstCode = 0x08;
			break;

		case 0x09:
			firstCode = 0x09;
			break;

		default:
			firstCode = 0x7f;
			break;
		}

		switch (data[6]) {
		case 0x00:
			secondCode = 0x00;
			break;

		case 0x01:
			secondCode = 0x01;
			break;

		case 0x02:
			secondCode = 0x02;
			break;

		case 0x03:
			secondCode = 0x03;
			break;

		default:
			secondCode = 0x7f;
			break;
		}

		switch (data[7]) {
		case 0x00:
			thirdCode = 0x00;
			break;

		case 0x01:
			thirdCode = 0x01;
			break;

		default:
			thirdCode = 0x7f;
			break;
		}

		switch (data[8]) {
		case 0x00:
			fourthCode = 0x00;
			break;

		case 0x01:
			fourthCode = 0x01;
			break;

		case 0x02:
			fourthCode = 0x02;
			break;

		case 0x03:
			fourthCode = 0x03;
			break;

		case 0x04:
			fourthCode = 0x04;
			break;

		case 0x05:
			fourthCode = 0x05;
			break;

		case 0x06:
			fourthCode = 0x06;
			break;

		default:
			fourthCode = 0x7f;
			break;
		}
		switch (data[9]) {
		case 0x00:
			fifthCode = 0x00;
			break;

		case 0x01:
			fifthCode = 0x01;
			break;

		default:
			fifthCode = 0x7f;
			break;
		}

		// Each value is its first decoded byte times 100 plus its second, so decoded 12 and 34
		// give 1234. A frame shorter than 16 bytes sets all three values to 0, even one already
		// read. Bytes 5 to 9 are read without this guard.
		try {
			value1 = decodeBcd(data[10]) * 100 + decodeBcd(data[11]);
			value2 = decodeBcd(data[12]) * 100 + decodeBcd(data[13]);
			value3 = decodeBcd(data[14]) * 100 + decodeBcd(data[15]);
		} catch (IndexOutOfBoundsException e) {
			value1 = 0;
			value2 = 0;
			value3 = 0;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(encodeCommand(command));

		switch (firstCode) {
		case 0x00:
			stream.write(0x00);
			break;

		case 0x01:
			stream.write(0x01);
			break;

		case 0x02:
			stream.write(0x02);
			break;

		case 0x03:
			stream.write(0x03);
			break;

		case 0x04:
			stream.write(0x04);
			break;

		case 0x05:
			stream.write(0x05);
			break;

		case 0x06:
			stream.write(0x06);
			break;

		case 0x07:
			stream.write(0x07);
			break;

		case 0x08:
			stream.write(0x08);
			break;

		case 0x09:
			stream.write(0x09);
			break;

		default:
			// A code with no valid value goes out as 0xff, not as the 0x7f kept in the field.
			stream.write(0xff);
			break;
		}

		switch (secondCode) {
		case 0x00:
			stream.write(0x00);
			break;

		case 0x01:
			stream.write(0x01);
			break;

		case 0x02:
			stream.write(0x02);
			break;

		case 0x03:
			stream.write(0x03);
			break;

		default:
			stream.write(0xff);
			break;
		}

		switch (thirdCode) {
		case 0x00:
			stream.write(0x00);
			break;

		case 0x01:
			stream.write(0x01);
			break;

		default:
			stream.write(0xff);
			break;
		}

		switch (fourthCode) {
		case 0x00:
			stream.write(0x00);
			break;

		case 0x01:
			stream.write(0x01);
			break;

		case 0x02:
			stream.write(0x02);
			break;

		case 0x03:
			stream.write(0x03);
			break;

		case 0x04:
			stream.write(0x04);
			break;

		case 0x05:
			stream.write(0x05);
			break;
			
		case 0x06:
			stream.write(0x06);
			break;
					
		default:
			stream.write(0xff);
			break;
		}
		switch (fifthCode) {
		case 0x00:
			stream.write(0x00);
			break;

		case 0x01:
			stream.write(0x01);
			break;

		default:
			stream.write(0xff);
			break;
		}

		// Values go out as BCD, as parse reads them: 1234 gives 0x12 then 0x34.
		stream.write(toBcd(value1 / 100));
		// The remainder gives the low two digits; for example, 1234 % 100 is 34.
		stream.write(toBcd(value1 % 100));
		stream.write(toBcd(value2 / 100));
		stream.write(toBcd(value2 % 100));
		stream.write(toBcd(value3 / 100));
		stream.write(toBcd(value3 % 100));

		return stream;
	}

	public int getSecondCode() {
		return secondCode;
	}

	public int getThirdCode() {
		return this.thirdCode;
	}
	
	public int getFourthCode() {
		return this.fourthCode;
	}
	
	public int getFifthCode() {
		return this.fifthCode;
	}

	public int getValue1() {
		return value1;
	}

	public int getValue2() {
		return value2;
	}

	public int getValue3() {
		return value3;
	}
}
