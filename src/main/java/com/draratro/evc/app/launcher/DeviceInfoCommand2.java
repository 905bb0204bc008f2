/*
 * Builds and reads a fixed-layout packet with command number 26. It holds a type, a sub type, an
 * index, a 16-bit count, a flag, an option, a level and a three-byte text. parse reads offsets 5
 * to 15 through the setters, and serialize writes encodeCommand(command) followed by the same
 * fields in the same order. Type, sub type and flag pass through lookup tables both ways, while
 * index, option and level are plain unsigned bytes.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * DeviceInfoCommand2
 * Command packet carrying a type, a sub type, an index, a count, a flag,
 * an option, a level and a three byte text.
 *
 */
public class DeviceInfoCommand2 extends CommandPacket{
	
	/**
	 * Starts at 0x7F, which is outside the type table, so a fresh object serializes its type as
	 * 0x00.
	 */
	int type = 0x7F;
	/**
	 * Starts at 0x7F, which is outside the sub type table, so serialize writes 0xFF until a sub
	 * type is set or parsed.
	 */
	int subtype = 0x7F;
	int index = 0;
	int count = 0;
	/**
	 * Starts at 2, which serialize writes as 0xFF. parse only ever stores 0 or 1.
	 */
	int flag = 2;
	int option = 0;
	int level = 0;
	/**
	 * No setter exists, so only parse replaces this. A fresh object sends three zero bytes.
	 */
	String text = "";
	
	/**
	 * DeviceInfoCommand2
	 * Default Constructor.
	 */
	public DeviceInfoCommand2(){
		super();
		command = 26;
		text = "";
	}
	
	/**
	 * 
	 * DeviceInfoCommand2
	 * Retrieves a value associated with a "type" attribute.
	 * 
	 * @return A value as a result of invoked its getter method. 
	 */

	public int getType(){
		return type;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	/**
	 * 
	 * DeviceInfoCommand2
	 * Parses the given packet of bytes and stores its values.
	 * 
	 * @param bytes
	 *            The byte array to be parsed.		
	 */
	
	@Override
	public void parse(byte[] bytes) {
		// Bytes 0x00 to 0x0F, 0x20 and 0x30 to 0x32 keep their value. Any other byte, including
		// every byte from 0x80 up, becomes type 0.
		switch(bytes[5]){
		case 0x00: setType( 0 );			break;
		case 0x01: setType( 1 );			break;
		case 0x02: setType( 2 );			break;
		case 0x03: setType( 3 );			break;
		case 0x04: setType( 4 );			break;
		case 0x05: setType( 5 );			break;
		case 0x06: setType( 6 );			break;
		case 0x07: setType( 7 );			break;
		case 0x08: setType( 8 );			break;
		case 0x09: setType( 9 );			break;
		case 0x0A: setType( 10 );			break;
		case 0x0B: setType( 11 );			break;
		case 0x0C: setType( 12 );			break;
		case 0x0D: setType( 13 );			break;
		case 0x0E: setType( 14 );			break;
		case 0x0F: setType( 15 );			break;
		case 0x20: setType( 32 );			break;
		case 0x30: setType( 48 );			break;
		case 0x31: setType( 49 );			break;
		case 0x32: setType( 50 );			break;
		default:   setType( 0 );			break;
		}
		// Unknown bytes become 0 here, while serialize sends 0xFF for an unknown sub type.
		switch(bytes[6]){
		case 0x00: setSubtype( 0 );			break;
		case 0x01: setSubtype( 1 );			break;
		case 0x02: setSubtype( 2 );			break;
		case 0x03: setSubtype( 3 );			break;
		case 0x04: setSubtype( 4 );			break;
		case 0x10: setSubtype( 16 );		break;
		case 0x11: setSubtype( 17 );		break;
		case 0x20: setSubtype( 32 );		break;
		default:   setSubtype( 0 );			break;
		}
		
		// Masking with 0xFF undoes sign extension, so byte 0xC8 gives 200, not -56.
		setIndex(0x0000FF & bytes[7]);
		// The count is big-endian: bytes 0x01 and 0x2C give 256 + 44 = 300.
		setCount((0x00FF00 & (bytes[8] << 8)) | (0x0000FF & bytes[9]));
		switch(bytes[10]){
		case 0x00: setFlag(0); break;
		case 0x01: setFlag(1); break;
		default  : setFlag(0); break;
		}
		setOption(0x0000FF & bytes[11]);
		setLevel(0x0000FF & bytes[12]);
		// Only the text read at offsets 13 to 15 is guarded. An array of 13 to 15 entries prints
		// the trace and leaves the text empty, while a shorter array throws at an earlier read.
		try{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			buffer.write(bytes, 13, 3);
			text = buffer.toString();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			text = "";
		}
	}

	/**
	 * 
	 * DeviceInfoCommand2
	 * Constructs a packet as a byte stream for the invoked object.
	 * 
	 * @return An output stream which accumulates a byte stream which are constructed from the invoked object.
	 */
	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(encodeCommand(command));
		switch(type){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		case 2: os.write((byte)0x02); break;
		case 3: os.write((byte)0x03); break;
		case 4: os.write((byte)0x04); break;
		case 5: os.write((byte)0x05); break;
		case 6: os.write((byte)0x06); break;
		case 7: os.write((byte)0x07); break;
		case 8: os.write((byte)0x08); break;
		case 9: os.write((byte)0x09); break;
		case 10: os.write((byte)0x0A); break;
		case 11: os.write((byte)0x0B); break;
		case 12: os.write((byte)0x0C); break;
		case 13: os.write((byte)0x0D); break;
		case 14: os.write((byte)0x0E); break;
		case 15: os.write((byte)0x0F); break;
		case 32: os.write((byte)0x20); break;
		case 48: os.write((byte)0x30); break;
		case 49: os.write((byte)0x31); break;
		case 50: os.write((byte)0x32); break;
		default: os.write((byte)0x00); break;
		}
		switch(subtype){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		case 2: os.write((byte)0x02); break;
		case 3: os.write((byte)0x03); break;
		case 4: os.write((byte)0x04); break;
		case 16: os.write((byte)0x10); break;
		case 17: os.write((byte)0x11); break;
		case 32: os.write((byte)0x20); break;
		default: os.write((byte)0xFF); break;
		}
		// Only the low byte of the index is sent, so 300 goes out as 0x2C.
		os.write((byte)(0x00FF & index));
		// The high byte goes first to mirror parse. Counts above 0xFFFF lose their upper bits:
		// 70000 (0x11170) is sent as 0x11 0x70.
		os.write((byte)((0xFF00 & count) >> 8));
		os.write((byte)(0x00FF & count));
		switch(flag){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		default: os.write((byte)0xFF); break;
		}
		os.write((byte)(0x00FF&option));
		os.write((byte)(0x00FF&level));
		byte[] orignal = text.getBytes();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for(byte b:orignal){
			buffer.write(b);
		}
		// The text field has no length prefix and always takes three bytes, so longer text is cut
		// to its first three bytes.
		if(buffer.size() > 3){
			os.write(buffer.toByteArray(), 0, 3);
		} else {
			os.write(buffer.toByteArray(), 0, buffer.size());
			// pad the text field to three bytes
			for(int i = buffer.size(); i < 3; i++){
				os.write(0);
			}
		}
		
		return os;
	}


	public void setSubtype(int subtype){
		this.subtype = subtype;
	}

	public int getSubtype(){
		return subtype;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index){
		this.index = index;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag){
		this.flag = flag;
	}
	public int getOption() {
		return option;
	}
	public void setOption(int option){
		this.option = option;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level){
		this.level = level;
	}
	public String getText() {
		return text;
	}
}
