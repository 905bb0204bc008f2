/*
 * Command packet 0x22 that reads two small decimal numbers, packed one digit per nibble, out of a
 * received frame. Nothing is set up for sending it.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class BcdPacket extends CommandPacket {
	
	int number = 0;
	int secondNumber = 0;
	
	
	/*package*/ BcdPacket() {
		number = 0;
		secondNumber = 0;
		command = (char) 0x22;
	}
	
	public int getNumber() {
		return number;
	}
	
	@Override
	public void parse(byte[] data) {
	    // Three digits come from bytes 5 and 6. For example, 0x01 and 0x23 give 1*100 + 2*10 + 3 =
	    // 123. A nibble above 9 counts as 0, and the high nibble of byte 5 is not read.
	    byte hi = data[5];
	    byte lo = data[6];

	    int d0 = (lo & 0xf);
	    int d1 = (lo >> 4 & 0xf);
	    int d2 = (hi & 0xf);
		
	    if( d0 <= 0 || d0 >= 10 ) d0 = 0;
	    if( d1 > 0 && d1 < 10 ) d0 += d1 * 10;
	    if( d2 > 0 && d2 < 10 ) d0 += d2 * 100;
	    number = d0;

	    // Byte 7 holds two digits the same way, so 0x45 gives 45.
	    hi = data[7];

	    d0 = (hi & 0xf);
	    d1 = (hi >> 4 & 0xf);
	    if( d0 <= 0 || d0 >= 10 ) d0 = 0;
	    if( d1 > 0 && d1 < 10 ) d0 += d1 * 10;
	    secondNumber = d0;
	    
	}

	@Override
	public ByteArrayOutputStream serialize() {
		return null;
	}
	
	public int getSecondNumber() {
		return secondNumber;
	}
}
