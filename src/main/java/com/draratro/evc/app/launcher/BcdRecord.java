/*
 * Decodes packed-BCD payload bytes into two numbers: a three-digit value from bytes 5 and 6 and a
 * two-digit value from byte 7. Only parse fills the fields, and the getters read them afterwards.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class BcdRecord extends CommandPacket {
	int firstValue = 0;
	int secondValue = 0;
	
	BcdRecord() {
		firstValue = 0;
		secondValue = 0;
		command = 64;
	}

	public int getFirstValue() {
		return firstValue;
	}

	@Override
	public void parse(byte[] msgData) {
		// Packed BCD digits; nibbles outside 1..9 count as zero
		int bcd1 = (msgData[5]);
		int bcd2 = (msgData[6]);
		int bcd2t = (bcd2 & 0xF);
		int bcd2u = ((bcd2 >> 4) & 0xF);
		int bcd1n = (bcd1 & 0xF);

		if(bcd2t > 0 && bcd2t < 10){
		} else {
			bcd2t = 0;
		}
		if(bcd2u > 0 && bcd2u < 10){
			bcd2t += (bcd2u * 10);
		}
		if(bcd1n > 0 && bcd1n < 10){
			bcd2t += (bcd1n * 100);
		}

		// The low nibble of byte 5 gives hundreds, the high nibble of byte 6 tens and its low
		// nibble units. So 0x01, 0x23 gives 123, and 0x01, 0x1A gives 110.
		firstValue = bcd2t;

		int bcd3 = (msgData[7]);
		int bcd3t = (bcd3 & 0xF);
		int bcd3u = ((bcd3 >> 4) & 0xF);
		if(bcd3t > 0 && bcd3t < 10){
		} else {
			bcd3t = 0;
		}
		if(bcd3u > 0 && bcd3u < 10){
			bcd3t += (bcd3u * 10);
		}

		// The high nibble gives tens and the low nibble units: 0x45 gives 45, and 0xF5 gives 5.
		secondValue = bcd3t;
	}

	@Override
	public ByteArrayOutputStream serialize() {
		return null;
	}

	public int getSecondValue() {
		return secondValue;
	}

}
