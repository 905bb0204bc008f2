/*
 * Builds and reads a packet with command number 15 that carries a channel, a level and a
 * length-prefixed text of at most 128 bytes. parse reads fixed offsets from 5 on. serialize writes
 * encodeCommand(command), then the channel, level code, length byte and text bytes. Levels pass
 * through a lookup table both ways, and the setters only store values for the next serialize.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ChannelTextCommand extends CommandPacket{
	private int channel = 0;
	private int level = 15;
	private String text = "";
	
	public ChannelTextCommand(){
		super();
		command = 15;
	}
	
	public void setChannel(int channel){
		this.channel = channel;
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	@Override
	public void parse(byte[] bytes) {
		// The channel is at offset 5, the level code at 6, the text length at 7 and the text from
		// 8 on.
		channel = toUnsigned(bytes[5]);
		// Codes 0x00 to 0x0A give levels 0 to 10 and 0x0C to 0x0E give 11 to 13, so 0x0D parses as
		// 12. 0x0B, 0x0F and every other byte give 15.
		switch(bytes[6]){
		case 0x00: level = 0; break;
		case 0x01: level = 1; break;
		case 0x02: level = 2; break;
		case 0x03: level = 3; break;
		case 0x04: level = 4; break;
		case 0x05: level = 5; break;
		case 0x06: level = 6; break;
		case 0x07: level = 7; break;
		case 0x08: level = 8; break;
		case 0x09: level = 9; break;
		case 0x0A: level = 10; break;
		case 0x0C: level = 11; break;
		case 0x0D: level = 12; break;
		case 0x0E: level = 13; break;
		case 0x0F:
		default: level = 15; break;
		}
		// The array must hold at least 8 plus this length entries, or the write below throws
		// IndexOutOfBoundsException. The text is decoded with the platform default charset, as
		// getBytes encodes it in serialize.
		int length = toUnsigned(bytes[7]);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(bytes, 8, length);
		setText(buffer.toString());
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(encodeCommand(command));
		os.write(toSignedByte(channel));
		// Levels 11 to 13 are written as 0x0C to 0x0E. Level 15 is written as 0x0F. Any other
		// level outside 0 to 13 is written as 0x00.
		switch(level){
		case 0x00: os.write(0x00); break;
		case 0x01: os.write(0x01); break;
		case 0x02: os.write(0x02); break;
		case 0x03: os.write(0x03); break;
		case 0x04: os.write(0x04); break;
		case 0x05: os.write(0x05); break;
		case 0x06: os.write(0x06); break;
		case 0x07: os.write(0x07); break;
		case 0x08: os.write(0x08); break;
		case 0x09: os.write(0x09); break;
		case 0x0A: os.write(0x0A); break;
		case 0x0B: os.write(0x0C); break;
		case 0x0C: os.write(0x0D); break;
		case 0x0D: os.write(0x0E); break;
		case 0x0F: os.write(0x0F); break;
		default: os.write(0x00); break;
		}
		// text
		byte[] orignal = text.getBytes();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for(byte b:orignal){
			buffer.write(b);
		}
		// A 200-byte text sends 0x80 and only bytes 0 to 127. A text of exactly 128 bytes also
		// casts to a length byte of 0x80.
		if(buffer.size() > 128){
			os.write((byte)0x80);
			os.write(buffer.toByteArray(), 0, 128);
		} else {
			os.write((byte)buffer.size());
			os.write(buffer.toByteArray(), 0, buffer.size());
		}
		
		return os;
	}

	public void setLevel(int level){
		this.level = level;
	}
}
