package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * ValueArrayCommand
 * Command packet carrying a list of range levels.
 *
 */
public class ValueArrayCommand extends CommandPacket{
	private int[] values = new int[0];
	private int count = 0;
	
	/**
	 * ValueArrayCommand
	 * Default Constructor.
	 */
	public ValueArrayCommand(){
		super();
		command = 29;
	}
	
	/**
	 * 
	 * ValueArrayCommand
	 * Retrieves a value associated with a "count" attribute.
	 * 
	 * @return A value as a result of invoked its getter method. 
	 */

	public int getCount(){
		return count;
	}
	
	/**
	 * 
	 * ValueArrayCommand
	 * Parses the given packet of bytes and stores its values.
	 * 
	 * @param bytes
	 *            The byte array to be parsed.		
	 */

	@Override
	public void parse(byte[] bytes) {
		// The count is at index 5 and the values follow from index 6, one byte each, so the array
		// needs 6 + count bytes.
		count = toUnsigned(bytes[5]);
		values = new int[count];
		for(int i = 0; i < count; i++){
			// Bytes 0x11 to 0x16 become 7 to 12. With no default, any other byte leaves the entry
			// at 0, its Java initial value.
			switch(bytes[i + 4 + 2]){
			case 0x00: values[i] = 0; break;
			case 0x01: values[i] = 1; break;
			case 0x02: values[i] = 2; break;
			case 0x03: values[i] = 3; break;
			case 0x04: values[i] = 4; break;
			case 0x05: values[i] = 5; break;
			case 0x06: values[i] = 6; break;
			case 0x11: values[i] = 7; break;
			case 0x12: values[i] = 8; break;
			case 0x13: values[i] = 9; break;
			case 0x14: values[i] = 10; break;
			case 0x15: values[i] = 11; break;
			case 0x16: values[i] = 12; break;
			}
		}
	}

	/**
	 * 
	 * ValueArrayCommand
	 * Constructs a packet as a byte stream for the invoked object.
	 * 
	 * @return An output stream which accumulates a byte stream which are constructed from the invoked object.
	 */

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(encodeCommand(command));
		// count and values.length are only ever set together, in the initializers and parse, so
		// they agree. write(int) keeps the low eight bits of count.
		os.write(count);
		for(int val:values){
			switch(toSignedByte(val)){
			case 0: os.write((byte)0x00); break;
			case 1: os.write((byte)0x01); break;
			case 2: os.write((byte)0x02); break;
			case 3: os.write((byte)0x03); break;
			case 4: os.write((byte)0x04); break;
			case 5: os.write((byte)0x05); break;
			case 6: os.write((byte)0x06); break;
			case 7: os.write((byte)0x11); break;
			case 8: os.write((byte)0x12); break;
			case 9: os.write((byte)0x13); break;
			case 10: os.write((byte)0x14); break;
			case 11: os.write((byte)0x15); break;
			case 12: os.write((byte)0x16); break;
			// Values outside 0 to 12 are written as 0x7F, which parse reads back as 0.
			default: os.write((byte)0x7F); break;
			}
		}
		
		return os;
	}
	
	/**
	 * 
	 * ValueArrayCommand
	 * Retrieves a value associated with a "values" attribute.
	 * 
	 * @return A value as a result of invoked its getter method. 
	 */

	public int[] getValues(){
		return values;
	}

}
