/*
 * Carries two small values from payload bytes 5 and 6, first in 0..2 and second in 0..1. Both
 * start as 127, which serialize writes for any value outside its range.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class PairRecord extends CommandPacket {
	
	private final int firstOffset = 5;
	private final int secondOffset = 6;
	
	int first = 127;
	int second = 127;
	
	public PairRecord() {
		command = 5;
	}
	
	public void setFirst(int first){
		this.first = first;
	}

	public void setSecond(int second){
		this.second = second;
	}

	@Override
	public void parse(byte[] msgData) {
		// Any other first byte becomes 0, not 127, so a parsed record never writes 127 for first.
		switch (toUnsigned(msgData[firstOffset])) {
		case 0: {
			first = 0;
		}break;
		case 1: {
			first  = 1;
		}break;
		case 2: {
			first  = 2;
		}break;
		default: {
			first  = 0;
		}break;
		}
		
		// Any other second byte becomes 127.
		switch (toUnsigned(msgData[secondOffset])) {
		case 0: {
			second  = 0;
		}break;
		case 1: {
			second  = 1;
		}break;
		default: {
			second  = 127;
		}break;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();

		outputData.write(encodeCommand(command));
		
		// Values from setFirst pass through the same mapping, so setFirst(5) is written as 127.
		switch(first){
			case 0: outputData.write(0); break;
			case 1: outputData.write(1); break;
			case 2: outputData.write(2); break;
			default: outputData.write(127); break;
		}
		
		switch(second){
			case 0: outputData.write(0); break;
			case 1: outputData.write(1); break;
			default: outputData.write(127); break;
		}
		
		return outputData;
	}

}
