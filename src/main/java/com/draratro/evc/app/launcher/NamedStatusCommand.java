package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * NamedStatusCommand
 * Command packet carrying a status and a text.
 *
 */

public class NamedStatusCommand extends CommandPacket{
	private int status = 0x7F;
	private String text = "";
	
	/**
	 * NamedStatusCommand
	 * Default Constructor.
	 */

	public NamedStatusCommand(){
		super();
		command = 27;
	}
	
	/**
	 * 
	 * NamedStatusCommand
	 * Retrieves a value associated with a "status" attribute.
	 * 
	 * @return A value as a result of invoked its getter method. 
	 */

	public int getStatus(){
		return status;
	}
	
	/**
	 * 
	 * NamedStatusCommand
	 * Parses the given packet of bytes and stores its values.
	 * 
	 * @param bytes
	 *            The byte array to be parsed.		
	 */

	@Override
	public void parse(byte[] bytes) {
		
		// Byte 0x01 maps to status 2 and 0x02 to status 1. 0x00 and unknown bytes give 0.
		switch(bytes[5]){
		case 0x00: status = 0; break;
		case 0x01: status = 2; break;
		case 0x02: status = 1; break;
		default  : status = 0; break;
		}
		
		// The text length is at index 6 and the text starts at 7, one byte earlier than in
		// LabelCommand and ChannelTextCommand.
		int length = toUnsigned(bytes[6]);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(bytes, 7, length);
		text = buffer.toString();
	}

	
	/**
	 * 
	 * NamedStatusCommand
	 * Constructs a packet as a byte stream for the invoked object.
	 * 
	 * @return An output stream which accumulates a byte stream which are constructed from the invoked object.
	 */

	@Override
	public ByteArrayOutputStream serialize() {
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(encodeCommand(command));

		// Status 1 is written as 0x02 and 2 as 0x01, the reverse of parse. The initial 0x7F and
		// any other value write 0xFF.
		switch(status){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x02); break;
		case 2: os.write((byte)0x01); break;
		default: os.write((byte)0xFF); break;
		}
		
		// text
		byte[] orignal = text.getBytes();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for(byte b:orignal){
			buffer.write(b);
		}
		// Text longer than 128 bytes is cut to 128 and sent with length byte 0x80.
		if(buffer.size() > 128){
			os.write((byte)0x80);
			os.write(buffer.toByteArray(), 0, 128);
		} else {
			os.write((byte)buffer.size());
			os.write(buffer.toByteArray(), 0, buffer.size());
		}
		
		return os;
	}
	
	/**
	 * 
	 * NamedStatusCommand
	 * Retrieves a value associated with a "text" attribute.
	 * 
	 * @return A value as a result of invoked its getter method. 
	 */

	public String getText(){
		return text;
	}
}
