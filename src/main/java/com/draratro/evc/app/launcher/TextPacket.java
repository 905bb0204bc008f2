/*
 * Command packet 0x20 carrying a type code, a mode code and a text. parse reads the type at offset
 * 5 (0 to 5) and the mode at offset 6 (0 to 2), storing 0x7f for anything else, then reads a
 * length byte at 7 and the text bytes from offset 8. serialize writes the command, both codes with
 * 0xff for an unknown one, a length byte and then the text bytes.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class TextPacket extends CommandPacket {
	
	private String text = null;
	private int typeCode;
	private int modeCode;
	
	public TextPacket() {	
		command = (char) 0x20;
		// Starting with empty text lets serialize run before any parse.
		text = "";
		
		final int invalidCode = 0x7F;
		
		typeCode = invalidCode;
		modeCode = invalidCode;
	}
	
	public String getText() {
		return text;
	}


	@Override
	public void parse(byte[] data) {
		final int maxLength = 126;
		
		switch (data[5]) {
		case 0x00: 
			typeCode = 0x00;
			break;
			
		case 0x01:
			typeCode = 0x01;
			break;

		case 0x02:
			typeCode = 0x02;
			break;
			
		case 0x03:
			typeCode = 0x03;
			break;

		case 0x04:
			typeCode = 0x04;
			break;
			
		case 0x05:
			typeCode = 0x05;
			break;
			
		default:
			typeCode = 0x7f;
			break;
		}
		
		switch (data[6]) {
		case 0x00: 
			modeCode = 0x00;
			break;
			
		case 0x01:
			modeCode = 0x01;
			break;

		case 0x02:
			modeCode = 0x02;
			break;
						
		default:
			modeCode = 0x7f;
			break;
		}
		
		// The length is read unsigned, so 0xC8 means 200, which is then cut to 126 bytes. The
		// frame must hold at least 8 + length bytes.
		int length = (data[7] & 0xFF);
		
		if (length > maxLength) {
			length = maxLength;
		}

		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		temp.write(data, 8, length);
		// Decoded with the platform default charset, the same one getBytes uses in serialize.
		text = temp.toString();
	}


	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(encodeCommand(command));

		switch (typeCode) {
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
						
		default:
			stream.write(0xff);
			break;
		}

		switch (modeCode) {
		case 0x00: 
			stream.write(0x00);
			break;
			
		case 0x01:
			stream.write(0x01);
			break;

		case 0x02:
			stream.write(0x02);
			break;
						
		default:
			stream.write(0xff);
			break;
		}

		byte[] textByte = text.getBytes();
		
		ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
		for(byte data : textByte){
			textBytes.write(data);
		}

		// Text longer than 128 encoded bytes is cut to its first 128, which can split a multi-byte
		// character.
		if (textBytes.size() > 128) {
			stream.write(128);
			stream.write(textBytes.toByteArray(), 0, 128);
		} else {
			stream.write(textBytes.size());
			stream.write(textBytes.toByteArray(), 0, textBytes.size());
		}
				
		return stream;
	}


	public int getModeCode() {
		return modeCode;
	}


	public int getTypeCode() {
		return typeCode;
	}
}
