/*
 * Encodes and decodes command 25, which carries an on/off flag, a 16-bit value and a text of up to
 * 128 bytes. serialize() writes the encodeCommand() bytes, then the flag, the value, a length byte
 * and the text. parse() reads the same fields from fixed offsets starting at byte 5.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class PacketMessage extends CommandPacket {
	private boolean enabled;
	private int value;
	private String text;

	public PacketMessage() {
		this.command = 25;
		this.enabled = false;
		this.value = 0;
		this.text = "";
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void parse(byte[] data) {
		// Byte 5 is the flag, and only 1 means true. Bytes 6 and 7 are the value, high byte first,
		// so 0x01 0x2C gives 256 + 44 = 300. Byte 8 is the text length, and the text starts at
		// byte 9, so data must be at least 9 bytes long.
		if ((data[5] & 0xFF) == 1) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
		this.value = data[6] & 0xFF;
		this.value = (this.value << 8) + (data[7] & 0xFF);
		// the text ends at the first NUL byte within the length given at offset 8
		int n = Math.min(data[8] & 0xFF, data.length - 9);
		int slen = 0;
		while (slen < n) {
			if (data[9 + slen] == 0x00) {
				n = slen;
				break;
			}
			slen++;
		}

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
		buf.write(data, 9, n);
		this.setText(buf.toString());

	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ByteArrayOutputStream textBuf = new ByteArrayOutputStream();

		buf.write(encodeCommand(this.command));

		if (this.enabled) {
			buf.write((byte) 0x01);
		} else {
			buf.write((byte) 0x00);
		}

		// The value is written high byte first, matching parse(), and only its low 16 bits are
		// kept. For example, 70000 is written as 0x11 0x70 and reads back as 17 * 256 + 112 =
		// 4464.
		buf.write((byte) (this.value >> 8 & 0xFF));
		buf.write((byte) (this.value & 0xFF));

		// Text bytes use the platform default charset. Beyond 128 bytes, the length byte is 128
		// and the rest is cut off, possibly in the middle of a multi-byte character.
		for (byte b : text.getBytes()) {
			textBuf.write(b);
		}
		if (textBuf.size() > 128) {
			buf.write((byte) 128);
			buf.write(textBuf.toByteArray(), 0, 128);
		} else {
			buf.write((byte) textBuf.size());
			buf.write(textBuf.toByteArray(), 0, textBuf.size());
		}
		return buf;
	}

	public int getValue() {
		return this.value;
	}

	public String getText() {
		return this.text;
	}
}
