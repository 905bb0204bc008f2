/*
 * Carries two small modes and a text. Bytes 5 and 6 hold the modes, byte 7 the text length, and
 * the text bytes follow from byte 8. parse decodes the text with the platform default charset, and
 * serialize encodes it the same way and writes a length byte before the bytes.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class NamedTextRecord extends CommandPacket {
	
	private String text = null;
	/**
	 * Both modes default to 3, which serializes as 255.
	 */
	private int modeA = 3;
	private int modeB = 3;
	
	public NamedTextRecord() {
		text = "";
		command = 62;
	}
	
	public int getModeA() {
		return modeA;
	}

	@Override
	public void parse(byte[] msgData) {
		switch (msgData[5]) {
			case 0: { modeA = 0; } break;
			case 1: { modeA = 1; } break;
			case 2: { modeA = 2; } break;
			default: { modeA = 3; } break;
		}
		
		switch (msgData[6]) {
			case 0: { modeB = 0; } break;
			case 1: { modeB = 1; } break;
			case 2: { modeB = 2; } break;
			default: { modeB = 3; } break;
		}
		
		// Lengths above 126 are cut to 126. The array must hold 8 + charCount bytes, or write
		// throws IndexOutOfBoundsException.
		int charCount = msgData[7] & 0xFF;
		if(charCount > 126) charCount = 126;
		ByteArrayOutputStream textBAIS = new ByteArrayOutputStream();
		textBAIS.write(msgData, 8, charCount);
		text = textBAIS.toString();
	}
	
	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();

		outputData.write(encodeCommand(command));

		// Modes 0..2 go out unchanged. Mode 3, the parse fallback for any other byte, goes out as
		// 255.
		switch(modeA){
			case 0: outputData.write(0); break;
			case 1: outputData.write(1); break;
			case 2: outputData.write(2); break;
			default: outputData.write(255);
		}

		switch (modeB) {
			case 0: outputData.write(0); break;
			case 1: outputData.write(1); break;
			case 2: outputData.write(2); break;
			default: outputData.write(255);
		}
		
		final byte[] textBytes = text.getBytes();
		ByteArrayOutputStream textBAOS = new ByteArrayOutputStream();
		// Copies the encoded bytes unchanged, so textBAOS.size() equals textBytes.length.
		for (byte b : textBytes) {
			textBAOS.write(b);
		}
		
		final int textBytesLength = textBAOS.size();
		
		// Text is truncated to at most 128 bytes
		if (textBytesLength > 128) {			
			// A 200-byte text writes 0x80, which is 128, followed by its first 128 bytes.
			outputData.write(0x80);
			outputData.write(textBAOS.toByteArray(), 0, 128);
		} else {			
			// For "hi" this writes 2 and then the two text bytes.
			outputData.write(textBAOS.size());
			outputData.write(textBAOS.toByteArray(), 0, textBAOS.size());
		}
		
		return outputData;
	}

	public int getModeB() {
		return modeB;
	}

	public String getText() {
		return text;
	}

}
