/*
 * Encodes a 16-bit sequence number, a status of 0..4 and a list of item types, each carried on the
 * wire as a one-byte code. parse reads from byte 5 onward and appends ItemType objects to items.
 * serialize writes the same layout back, translating each code through toWireCode, which inverts
 * the table in parse.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ItemListRecord extends CommandPacket {

	int sequence = 0;
	int status = 0;
	
	ArrayList<ItemType> items = new ArrayList<ItemType>();
	
	public ItemListRecord() {
		command = 0;
	}
	
	public int getSequence() {
		return sequence;
	}

	@Override
	public void parse(byte[] msgData) {
		// Read big-endian from bytes 5 and 6; the masks strip sign extension, so 0x01, 0x2C gives
		// 300.
		sequence = (((msgData[5] << 8) & 0xFF00) | (msgData[6] & 0xFF));
		// Status bytes outside 0..4 fall back to 0.
		switch(toUnsigned(msgData[7])){
			case 0: status = 0; break;
			case 1: status = 1; break;
			case 2: status = 2; break;
			case 3: status = 3; break;
			case 4: status = 4; break;
			default: status = 0; break;
		}
		try{
			// Byte 8 holds the item count, and the item codes follow from byte 9. Wire codes 0, 11
			// and anything above 14 add no item.
			int length = msgData[8] & 0xFF;
			for(int i = 0; i < length; i++){
				final int item = toUnsigned(msgData[9 + i]);
				switch(item){
				case 1: items.add(new ItemType(1)); break;
				case 2: items.add(new ItemType(4)); break;
				case 3: items.add(new ItemType(9)); break;
				case 4: items.add(new ItemType(10)); break;
				case 5: items.add(new ItemType(12)); break;
				case 6: items.add(new ItemType(14)); break;
				case 7: items.add(new ItemType(2)); break;
				case 8: items.add(new ItemType(15)); break;
				case 9: items.add(new ItemType(3)); break;
				case 10: items.add(new ItemType(16)); break;
				case 12: items.add(new ItemType(7)); break;
				case 13: items.add(new ItemType(5)); break;
				case 14: items.add(new ItemType(8)); break;
				default: break;
				}
			}
		} catch(ArrayIndexOutOfBoundsException e){
			// Truncated data: fall back to the item types 1..9
			for(int i = 1; i < 10; i++){
				// Items read before the array ran short stay in the list, and ItemType(1) through
				// ItemType(9) are appended after them.
				items.add(new ItemType(i));
			}
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		
		outputData.write(encodeCommand(command));
		
		// Writes the high byte first to match parse; bits above 16 are dropped.
		outputData.write( (byte)( (sequence & 0xFF00) >> 8) );
		outputData.write( (byte)(sequence & 0xFF) );
		
		switch(status){
		case 0: outputData.write(0); break;
		case 1: outputData.write(1); break;
		case 2: outputData.write(2); break;
		case 3: outputData.write(3); break;
		case 4: outputData.write(4); break;
		default: outputData.write(0); break;
		}
		
		outputData.write( (byte)( items.size() & 0xFF));
		
		for(ItemType i : items){
			// ItemType(9) is written as 3, and any code outside the table is written as 0.
			outputData.write( (byte)toWireCode(i.getCode()) );
		}
		
		return outputData;
	}

	/**
	 * Maps codes 1, 4, 9, 10, 12, 14, 2, 15, 3, 16, 7, 5 and 8 to wire values 1 through 10, then
	 * 12, 13 and 14. Any other code maps to 0.
	 */
	private static int toWireCode(int code) {
		switch(code){
		case 1: return 1;
		case 4: return 2;
		case 9: return 3;
		case 10: return 4;
		case 12: return 5;
		case 14: return 6;
		case 2: return 7;
		case 15: return 8;
		case 3: return 9;
		case 16: return 10;
		case 7: return 12;
		case 5: return 13;
		case 8: return 14;
		default: return 0;
		}
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<ItemType> getItems() {
		return items;
	}

}
