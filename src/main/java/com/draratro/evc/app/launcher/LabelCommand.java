package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * LabelCommand
 * 
 * Command packet carrying a type code, a sub code and a text label.
 *
 */
public class LabelCommand extends CommandPacket {
	
	private int typeCode;
	private int subCode;
	private String text = null;
	
	/**
	 * LabelCommand
	 * Default Constructor.
	 */
	public LabelCommand(){
		super();
		command = 30;
		// The defaults 9 and 3 lie outside what parse produces, and serialize writes both as 0xFF.
		setText("");
		setTypeCode(9);
		setSubCode(3);
	}
	
	/**
	 * 
	 * LabelCommand
	 * Retrieves a value associated with a "text" attribute.
	 * 
	 * @return A value as a result of invoked its getter method. 
	 */
	
	public String getText() {
		return text;
	}
	
	public void setTypeCode(int code){
		this.typeCode = code;
	}
	
	public void setText(String str){
		this.text = str;
	}
	
	/**
	 * 
	 * LabelCommand
	 * Parses the given packet of bytes and stores its values.
	 * 
	 * @param bytes
	 *            The byte array to be parsed.		
	 */
	
	@Override
	public void parse(byte[] bytes) {
		// Masking gives 0 to 255. Bytes 0x10 to 0x13 become codes 4 to 7. With no default, any
		// other byte leaves typeCode unchanged.
		switch(0x0000FF&bytes[5]){
		case 0x00: typeCode = 0; break;
		case 0x01: typeCode = 1; break;
		case 0x02: typeCode = 2; break;
		case 0x03: typeCode = 3; break;
		case 0x10: typeCode = 4; break;
		case 0x11: typeCode = 5; break;
		case 0x12: typeCode = 6; break;
		case 0x13: typeCode = 7; break;
		}
		// Sub codes 0 to 2 pass through. Anything else becomes 3, which serialize writes as 0xFF.
		switch(0x0000FF&bytes[6]){
		case 0x00: subCode = 0; break;
		case 0x01: subCode = 1; break;
		case 0x02: subCode = 2; break;
		default:   subCode = 3; break;
		}
		int length = 0x0000FF&bytes[7];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Text length is at index 7 and the text starts at index 8. A shorter array throws
		// IndexOutOfBoundsException.
		buffer.write(bytes, 8, length);
		text = buffer.toString();
		
	}

	/**
	 * 
	 * LabelCommand
	 * Constructs a packet as a byte stream for the invoked object.
	 * 
	 * @return An output stream which accumulates a byte stream which are constructed from the invoked object.
	 */
	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(encodeCommand(command));
		switch(typeCode){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		case 2: os.write((byte)0x02); break;
		case 3: os.write((byte)0x03); break;
		case 4: os.write((byte)0x10); break;
		case 5: os.write((byte)0x11); break;
		case 6: os.write((byte)0x12); break;
		case 7: os.write((byte)0x13); break;
		default: os.write((byte)0xFF); break;
		}
		switch(subCode){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		case 2: os.write((byte)0x02); break;
		default: os.write((byte)0xFF); break;
		}
		
		// text must not be null here, or getBytes throws NullPointerException.
		byte[] orignal = text.getBytes();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for(byte b:orignal){
			buffer.write(b);
		}
		// Over 128 bytes, the text is cut to 128 and the length byte is 0x80.
		if(buffer.size() > 128){
			os.write((byte)0x80);
			os.write(buffer.toByteArray(), 0, 128);
		} else {
			os.write((byte)buffer.size());
			os.write(buffer.toByteArray(), 0, buffer.size());
		}
		
		return os;
	}

	public void setSubCode(int code){
		this.subCode = code;
	}

	public int getTypeCode() {
		return typeCode;
	}
	
	public int getSubCode() {
		return subCode;
	}
}
