/*
 * Packet with command code 23 that carries one key value. It converts between the byte at offset 5
 * of received data and an internal code from 0 to 18, with 127 meaning unknown. parse reads that
 * byte into command3, and serialize writes the command through encodeCommand followed by one byte
 * for command3. The two tables are not an identity: byte 0x10 parses to 10, and code 11 writes
 * 0x0C.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class SignalPacket extends CommandPacket {
	
	private int command3;
	
	public SignalPacket() {
		// The defaults are command 23 and key code 127, the same code parse gives for an unknown
		// byte.
		this.command = 23;
		this.command3 = 127;
	}
	
	public int getCommand3() {
		return this.command3;
	}
	
	// Maps the received key code to the internal command value.
	@Override
	public void parse(byte[] data) {
		
		// data must have at least six bytes. Java bytes are signed, so values 0x80 and up are
		// negative and fall to default, as does the unlisted 0x0F.
		switch (data[5]) {
		case 0x00:
			this.command3 = 0;
			break;
		case 0x01:
			this.command3 = 1;
			break;
		case 0x02:
			this.command3 = 2;
			break;
		case 0x03:
			this.command3 = 3;
			break;
		case 0x04:
			this.command3 = 4;
			break;
		case 0x05:
			this.command3 = 5;
			break;
		case 0x06:
			this.command3 = 6;
			break;
		case 0x07:
			this.command3 = 7;
			break;
		case 0x08:
			this.command3 = 8;
			break;
		case 0x09:
			this.command3 = 9;
			break;
		case 0x0A:
			this.command3 = 17;
			break;
		case 0x0B:
			this.command3 = 18;
			break;
		case 0x0C:
			this.command3 = 11;
			break;
		case 0x0D:
			this.command3 = 12;
			break;
		case 0x0E:
			this.command3 = 13;
			break;
		case 0x10:
			this.command3 = 10;
			break;
		case 0x11:
			this.command3 = 14;
			break;
		case 0x12:
			this.command3 = 15;
			break;
		case 0x13:
			this.command3 = 16;
			break;
		default:
			this.command3 = 127;
			break;
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		// COMMAND
		buffer.write(encodeCommand(this.command));
		
		// Codes without a case, such as 127, write 0xFF.
		switch (this.command3) {
		case 0:
			buffer.write(0x00);
			break;
		case 1:
			buffer.write(0x01);
			break;
		case 2:
			buffer.write(0x02);
			break;
		case 3:
			buffer.write(0x03);
			break;
		case 4:
			buffer.write(0x04);
			break;
		case 5:
			buffer.write(0x05);
			break;
		case 6:
			buffer.write(0x06);
			break;
		case 7:
			buffer.write(0x07);
			break;
		case 8:
			buffer.write(0x08);
			break;
		case 9:
			buffer.write(0x09);
			break;
		case 10:
			buffer.write(0x10);
			break;
		case 11:
			buffer.write(0x0C);
			break;
		case 12:
			buffer.write(0x0D);
			break;
		case 13:
			buffer.write(0x0E);
			break;
		case 14:
			buffer.write(0x11);
			break;
		case 15:
			buffer.write(0x12);
			break;
		case 16:
			buffer.write(0x13);
			break;
		default:
			buffer.write(0xFF);
			break;
		}
		
		return buffer;
	}
}
