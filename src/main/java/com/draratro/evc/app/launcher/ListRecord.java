/*
 * Carries a counted list of small values: byte 5 is the count and the values follow from byte 6,
 * each in 0..5. parse rebuilds values with exactly count entries, and serialize writes the count
 * and then each entry.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ListRecord extends CommandPacket {
	
	private int count;
	private int[] values = null;
	
	public ListRecord() {
		values = new int[0];
		count = 0;
		command = 66;
	}

	public int getCount() {
		return count;
	}
	
	@Override
	public void parse(byte[] msgData) {
		count = toUnsigned(msgData[5]);
		// Bytes 5..8 of 3, 1, 9, 4 give count 3 and values {1, 0, 4}, since 9 is out of range. The
		// array must hold 6 + count bytes.
		values = new int[count];
		for(int i = 0; i < count; i++){
			switch(msgData[i + 4 + 2]){
			case 0: { values[i] = 0; } break;
			case 1: { values[i] = 1; } break;
			case 2: { values[i] = 2; } break;
			case 3: { values[i] = 3; } break;
			case 4: { values[i] = 4; } break;
			case 5: { values[i] = 5; } break;
			default: { values[i] = 0; } break;
			}
		}
	}

	@Override
	public ByteArrayOutputStream serialize() {
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();

		outputData.write(encodeCommand(command));
		
		// write(int) keeps only the low 8 bits. After parse, count equals values.length.
		outputData.write(count);
		
		for(int item : values){
			// An entry is written as 0..5 when toSignedByte returns that value, and as 0x7F
			// otherwise.
			switch(toSignedByte(item)){
				case 0: outputData.write(0); break;
				case 1: outputData.write(1); break;
				case 2: outputData.write(2); break;
				case 3: outputData.write(3); break;
				case 4: outputData.write(4); break;
				case 5: outputData.write(5); break;
				default: outputData.write(0x7F); break;
			}
		}
		
		return outputData;
	}

	public int[] getValues() {
		return values;
	}

}
