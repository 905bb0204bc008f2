/*
 * Reads and writes one status message with command number 21, made of a code, an on/off flag, a
 * type and a text of up to 128 bytes. parse fills the fields from received bytes, and serialize
 * builds outgoing bytes from them. Each direction translates the type between its wire value and
 * an internal number.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class StatusPacket extends CommandPacket {

	private int code;
	private boolean flag = false;
	private int type = 0x1f;
	private String text = "";

	public StatusPacket()
	{
		command = 21;
		code = 0;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	/**
	 * Reads the code at byte 5, the flag at 6, the type at 7, the text length at 8 and the text
	 * from byte 9. data must hold 9 plus that length bytes, or write throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public void parse(byte[] data) {
		byte flag;
		byte type;
		int len;

		code = data[5] & 0xff;
		flag = data[6];
		type = data[7];
		len = data[8] & 0xff;
		
		// Only wire value 1 gives true, as serialize writes it. Every other value gives false.
		if(0==flag){
			this.flag = false;
		}else if(1==flag){
			this.flag = true;
		}else{
			this.flag = false;
		}

		// Wire types 0 to 10 keep their value, 11 becomes 20, 12 to 14 become 11 to 13, 16 and 17
		// become 14 and 15, and 48 becomes 21. Anything else becomes 31, including bytes above
		// 0x7f, which read as negative.
		switch(type){
			case 0:
				this.type = 0;
				break;
			case 1:
				this.type = 1;
				break;
			case 2:
				this.type = 2;
				break;
			case 3:
				this.type = 3;
				break;
			case 4:
				this.type = 4;
				break;
			case 5:
				this.type = 5;
				break;
			case 6:
				this.type = 6;
				break;
			case 7:
				this.type = 7;
				break;
			case 8:
				this.type = 8;
				break;
			case 9:
				this.type = 9;
				break;
			case 10:
				this.type = 10;
				break;
			case 11:
				this.type = 20;
				break;
			case 12:
				this.type = 11;
				break;
			case 13:
				this.type = 12;
				break;
			case 14:
				this.type = 13;
				break;
			case 16:
				this.type = 14;
				break;
			case 17:
				this.type = 15;
				break;
			case 48:
				this.type = 21;
				break;
			default:
				this.type = 31;
				break;
		}

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(data, 9, len);
		// toString decodes the text with the platform's default charset.
		this.setText(bo.toString());
	}

	@Override
	public ByteArrayOutputStream serialize() {

		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		bo.write(this.encodeCommand(this.command));

		bo.write((byte) (code & 0xff));

		if(true==this.flag){
			bo.write(1);
		}else{
			bo.write(0);
		}

		// Reverses the parse mapping, so wire type 11, read as 20, is written back as 11. Types 16
		// to 19 go out as 0x20 to 0x23, and any other value, such as the default 0x1f, goes out as
		// 0xff.
		switch(this.type)
		{
			case 0:
				bo.write(0);
				break;
			case 1:
				bo.write(1);
				break;
			case 2:
				bo.write(2);
				break;
			case 3:
				bo.write(3);
				break;
			case 4:
				bo.write(4);
				break;
			case 5:
				bo.write(5);
				break;
			case 6:
				bo.write(6);
				break;
			case 7:
				bo.write(7);
				break;
			case 8:
				bo.write(8);
				break;
			case 9:
				bo.write(9);
				break;
			case 10:
				bo.write(10);
				break;
			case 11:
				bo.write(12);
				break;
			case 12:
				bo.write(13);
				break;
			case 13:
				bo.write(14);
				break;
			case 14:
				bo.write(0x10);
				break;
			case 15:
				bo.write(0x11);
				break;
			case 16:
				bo.write(0x20);
				break;
			case 17:
				bo.write(0x21);
				break;
			case 18:
				bo.write(0x22);
				break;
			case 19:
				bo.write(0x23);
				break;
			case 20:
				bo.write(11);
				break;
			case 21:
				bo.write(48);
				break;
			default:
				bo.write(0xff);
				break;
		}

		byte[] txt = this.text.getBytes();
		ByteArrayOutputStream bo2 = new ByteArrayOutputStream();
		for(byte v:txt)
		{
			bo2.write((byte)(v & 0xff));
		}

		// The length byte is capped at 128 and only the first 128 text bytes follow, so a 200-byte
		// text sends 128 and then 128 bytes.
		if(bo2.size() > 128){
			bo.write(128);
			bo.write(bo2.toByteArray(),0,128);
		}else{
			bo.write(bo2.size());
			bo.write(bo2.toByteArray(),0,bo2.size());
		}

		return bo;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
