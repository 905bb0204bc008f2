package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/**
 * ValueArrayResponse
 * Command packet carrying a list of values.
 *
 */
public class ValueArrayResponse extends CommandPacket{
	private int[] values = null;
	private int count = 0;

	/**
	 * ValueArrayResponse
	 * Default Constructor.
	 */
	public ValueArrayResponse(){
		super();
		values = new int[]{};
		count = 0;
		command = 36;
	}
	
	/**
	 *
	 * ValueArrayResponse
	 * Retrieves a value associated with a "count" attribute.
	 * 
	 * @return A value as a result of invoked its getter method.
	 */

	public int getCount(){
		return count;
	}

	/**
	 * 
	 * ValueArrayResponse
	 * Parses the given packet of bytes and stores its values.
	 * 
	 * @param bytes
	 *            The byte array to be parsed.		
	 */

	@Override
	public void parse(byte[] bytes) {
		// The count is at index 5 and the values follow from index 6, so the array needs 6 + count
		// bytes or an ArrayIndexOutOfBoundsException follows.
		count = toUnsigned(bytes[5]);
		values = new int[count];
		for(int i = 0; i < count; i++){
			// Only 0 to 5 are kept. Any other byte is stored as 0.
			switch(bytes[i + 4 + 2]){
			case 0x00: values[i] = 0; break;
			case 0x01: values[i] = 1; break;
			case 0x02: values[i] = 2; break;
			case 0x03: values[i] = 3; break;
			case 0x04: values[i] = 4; break;
			case 0x05: values[i] = 5; break;
			default  : values[i] = 0; break;
			}
		}
	}
	
	/**
	 * 
	 * ValueArrayResponse
	 * Constructs a packet as a byte stream for the invoked object.
	 * 
	 * @return An output stream which accumulates a byte stream which are constructed from the invoked object.
	 */

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(encodeCommand(command));
		// count and values.length are set together in the constructor and parse, so they agree.
		os.write(count);
		for(int val:values){
			switch(toSignedByte(val)){
			case 0: os.write((byte)0x00); break;
			case 1: os.write((byte)0x01); break;
			case 2: os.write((byte)0x02); break;
			case 3: os.write((byte)0x03); break;
			case 4: os.write((byte)0x04); break;
			case 5: os.write((byte)0x05); break;
			// Values outside 0 to 5 are written as 0x7F, which parse reads back as 0.
			default: os.write((byte)0x7F); break;
			}
		}
		
		return os;
	}
	
	/**
	 * 
	 * ValueArrayResponse
	 * Retrieves a value associated with a "values" attribute.
	 * 
	 * @return A value as a result of invoked its getter method.
	 */

	public int[] getValues(){
		return values;
	}
}
