/*
 * Carries a display mode, a speed mode, a flags byte and a text. Bytes 5..8 hold display mode,
 * speed mode, flags and text length, and the text follows from byte 9. parse decodes the text with
 * the platform default charset, and serialize encodes it the same way, writing at most 128 text
 * bytes after a length byte.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class TextRecord extends CommandPacket {
	private int speedMode;
	private int displayMode;
	private int flags;
	private String text = null;
	/**
	 * Static and not final, so changing it changes the flags of every TextRecord created
	 * afterwards.
	 */
	private static int defaultFlags = 0x0;
	
	public TextRecord() {
		command = 68;
		text = "";
		flags = defaultFlags;
		// These defaults are the parse fallbacks: display 4 serializes as 255, and speed 3 as 3.
		displayMode = 4;
		speedMode = 3;
	}

	public String getText() {
		return text;
	}
	
	@Override
	public void parse(byte[] msgData) {
		// Display bytes outside 0..3 become 4.
		switch (msgData[5]) {
		case 0: {
			displayMode = 0;
		} break;
		case 1: {
			displayMode = 1;
		} break;
		case 2: {
			displayMode = 2;
		} break;
		case 3: {
			displayMode = 3;
		} break;
		default: {
			displayMode = 4;
		} break;
		}
		
		// Speed bytes outside 0..2 become 3.
		switch (msgData[6]) {
		case 0: {
			speedMode = 0;
		} break;
		case 1: {
			speedMode = 1;
		} break;
		case 2: {
			speedMode = 2;
		} break;
		default: {
			speedMode = 3;
		} break;
		}
		
		flags = toUnsigned(msgData[7]);
		// This length has no cap, so the array must hold 9 + charCount bytes or write throws
		// IndexOutOfBoundsException.
		final int charCount = msgData[8] & 0xFF;
		ByteArrayOutputStream textBAIS = new ByteArrayOutputStream();
		textBAIS.write(msgData, 9, charCount);
		text = textBAIS.toString();
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();

		outputData.write(encodeCommand(command));

		switch (displayMode) {
		case 0: {
			outputData.write(0);
		} break;
		case 1: {
			outputData.write(1);
		} break;
		case 2: {
			outputData.write(2);
		} break;
		case 3: {
			outputData.write(3);
		} break;
		default: {
			outputData.write(255);
		} break;
		}

		switch (speedMode) {
		case 0: {
			outputData.write(0);
		} break;
		case 1: {
			outputData.write(1);
		} break;
		case 2: {
			outputData.write(2);
		} break;
		default: {
			outputData.write(3);
		} break;
		}
		
		// write(int) keeps only the low 8 bits of flags.
		outputData.write(flags);
		
		final byte[] textBytes = text.getBytes();
		ByteArrayOutputStream textBAOS = new ByteArrayOutputStream();
		for (byte b : textBytes) {
			textBAOS.write(b);
		}
		
		final int textBytesLength = textBAOS.size();
		
		// Text is truncated to at most 128 bytes
		if (textBytesLength > 128) {			
			outputData.write(0x80);
			outputData.write(textBAOS.toByteArray(), 0, 128);
		} else {			
			// A length of 0..128 fits in one byte; an empty text writes 0 and no text bytes.
			outputData.write(textBAOS.size());
			outputData.write(textBAOS.toByteArray(), 0, textBAOS.size());
		}
		return outputData;
	}

	public int getSpeedMode() {
		return speedMode;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public int getFlags() {
		return flags;
	}

}
