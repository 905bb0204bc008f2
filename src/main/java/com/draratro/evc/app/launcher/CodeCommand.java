package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * CodeCommand
 * Command packet carrying a single code.
 *
 */
public class CodeCommand extends CommandPacket{
	private int code = 0x7F;
	
	/**
	 * CodeCommand
	 * Default Constructor.
	 */
	public CodeCommand(){
		super();
		command = 33;
	}
	
	/**
	 * 
	 * CodeCommand
	 * Updates a value of the CodeCommand object's "code" attribute.
	 * 
	 * @param code 
	 *            A value to set for "code" attribute of the invoked object.
	 */

	public void setCode(int code){
		this.code = code;
	}
	
	/**
	 * 
	 * CodeCommand
	 * Parses the given packet of bytes and stores its values.
	 * 
	 * @param bytes
	 *            The byte array to be parsed.		
	 */

	@Override
	public void parse(byte[] bytes) {
		
		// 0x00 and unknown bytes give 0x7F, and 1 to 5 pass through, so parse never yields code 0.
		switch(bytes[5]){
		case 0x00: code = 0x7F; break;
		case 0x01: code = 1; break;
		case 0x02: code = 2; break;
		case 0x03: code = 3; break;
		case 0x04: code = 4; break;
		case 0x05: code = 5; break;
		default  : code = 0x7F; break;
		}
	}
	
	/**
	 * 
	 * CodeCommand
	 * Constructs a packet as a byte stream for the invoked object.
	 * 
	 * @return An output stream which accumulates a byte stream which are constructed from the invoked object.
	 */

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(encodeCommand(command));
		// Code 0 writes 0x00. The initial 0x7F and any other code write 0xFF, so a parsed 0x00
		// goes out as 0xFF.
		switch(code){
		case 0: os.write((byte)0x00); break;
		case 1: os.write((byte)0x01); break;
		case 2: os.write((byte)0x02); break;
		case 3: os.write((byte)0x03); break;
		case 4: os.write((byte)0x04); break;
		case 5: os.write((byte)0x05); break;
		default: os.write((byte)0xFF); break;
		}
		return os;
	}
}
