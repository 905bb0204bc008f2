/*
 * Turns a raw byte frame into a typed message object. setData stores the frame, getMessageType
 * maps the byte at offset 4 to an index, and createMessage builds the class at that index in the
 * shared messageClasses table and lets it parse the whole frame. The table is static: the first
 * constructor call fills it and every factory shares it, so the index order in the constructor and
 * the case values in getMessageType must stay in step. setData must be called before either other
 * method, because the buffer starts out null.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Message factory.
 *
 */
public class MessageFactory {

	/**
	 * Static table indexed by message type. Once the constructor has run it holds 76 entries, 0 to
	 * 75, and entries 2 and 3 map to the same class.
	 */
	static ArrayList<Class<?>> messageClasses = new ArrayList<Class<?>>();
	/**
	 * Holds the frame from the latest setData call; it is null until then.
	 */
	private ByteArrayOutputStream buffer = null; 
	
	/**
	 * Constructor.
	 *
	 */
	MessageFactory() {
		// The list index is the value returned by getMessageType().
		if (messageClasses.size() == 0) {	
			// The table is filled only when empty, so later instances reuse it instead of
			// appending a second copy. add at an index past the current size throws
			// IndexOutOfBoundsException, so the entries must stay in ascending index order.
			messageClasses.add(0, ItemListRecord.class); 	
			messageClasses.add(1, DateRecord.class); 		
			messageClasses.add(2, SelectRecord.class); 	
			messageClasses.add(3, SelectRecord.class); 	
			messageClasses.add(4, AckRecord.class); 	
			messageClasses.add(5, PairRecord.class); 		
			messageClasses.add(6, TypedMessage.class); 	
			messageClasses.add(7, FlagRecord.class); 		
			messageClasses.add(8, DualModeMessage.class); 	
			messageClasses.add(9, ModeMessage.class); 	
			messageClasses.add(10, OnOffMessage.class); 	
			messageClasses.add(11, InvertedModeMessage.class); 	
			messageClasses.add(12, EmptyCommand.class); 			
			messageClasses.add(13, LevelQueryCommand.class); 		
			messageClasses.add(14, ModeValueCommand.class); 			
			messageClasses.add(15, ChannelTextCommand.class); 		
			messageClasses.add(16, ValueCommand.class); 				
			messageClasses.add(17, ToggleCommand.class); 				
			messageClasses.add(18, ValueSetCommand.class); 			
			messageClasses.add(19, StatusQueryCommand.class); 		
			messageClasses.add(20, TextNotifyCommand.class); 		
			messageClasses.add(21, StatusPacket.class); 				
			messageClasses.add(22, SetModePacket.class); 				
			messageClasses.add(23, SignalPacket.class); 				
			messageClasses.add(24, StatePacket.class); 				
			messageClasses.add(25, PacketMessage.class); 			
			messageClasses.add(26, DeviceInfoCommand2.class); 		
			messageClasses.add(27, NamedStatusCommand.class); 		
			messageClasses.add(28, RangeModeCommand.class); 			
			messageClasses.add(29, ValueArrayCommand.class); 		
			messageClasses.add(30, LabelCommand.class); 				
			messageClasses.add(31, SettingsPacket.class); 			
			messageClasses.add(32, TextPacket.class); 				
			messageClasses.add(33, CodeCommand.class); 				
			messageClasses.add(34, BcdPacket.class); 				
			messageClasses.add(35, PingPacket.class); 				
			messageClasses.add(36, ValueArrayResponse.class); 		
			messageClasses.add(37, PairCodeMessage.class); 			
			messageClasses.add(38, StatusTextMessage.class); 		
			messageClasses.add(39, ModeSelectMessage.class); 		
			messageClasses.add(40, BcdValuesMessage.class); 			
			messageClasses.add(41, IndexListMessage.class); 			
			messageClasses.add(42, BareMessage.class); 				
			messageClasses.add(43, InputSourceCommand.class); 		
			messageClasses.add(44, ModeSwitchQueryCommand.class); 	
			messageClasses.add(45, AckMessage.class); 				
			messageClasses.add(46, ModeSwitchCommand.class); 		
			messageClasses.add(47, TextMessage.class); 				
			messageClasses.add(48, StateMessage.class); 				
			messageClasses.add(49, ShortTextMessage.class); 			
			messageClasses.add(50, ModeLevelCommand.class); 			
			messageClasses.add(51, AltModeSwitchCommand.class); 		
			messageClasses.add(52, PingMessage.class); 				
			messageClasses.add(53, TextCodeMessage.class); 			
			messageClasses.add(54, ModePacket.class); 				
			messageClasses.add(55, AckPacket.class); 				
			messageClasses.add(56, KeepAlivePacket.class); 			
			messageClasses.add(57, ToggleMessage.class); 			
			messageClasses.add(58, SingleStatusMessage.class); 		
			messageClasses.add(59, ModeMessage2.class); 				
			messageClasses.add(60, CommandMessage.class); 		
			messageClasses.add(61, RangeRecord.class); 			
			messageClasses.add(62, NamedTextRecord.class); 			
			messageClasses.add(63, LevelRecord.class); 				
			messageClasses.add(64, BcdRecord.class); 				
			messageClasses.add(65, EmptyRecord.class); 			
			messageClasses.add(66, ListRecord.class); 					
			messageClasses.add(67, ModeRecord.class); 				
			messageClasses.add(68, TextRecord.class); 				
			messageClasses.add(69, InputPacket.class); 				
			messageClasses.add(70, LevelPacket.class); 				
			messageClasses.add(71, ClockCommand.class); 				
			messageClasses.add(72, DeviceInfoCommand.class); 		
			messageClasses.add(73, ChannelSelectCommand.class); 		
			messageClasses.add(74, PingCommand.class); 				
			messageClasses.add(75, ChannelListCommand.class); 		
		}
	}

	/**
	 * Returns the current packet type.
	 * @return Packet type
	 */
	public int getMessageType() {
		int messageType = 4;
		byte[] data = buffer.toByteArray();
		// Reads offset 4 of a copy of the buffer. A frame shorter than five bytes throws
		// ArrayIndexOutOfBoundsException, which createMessage catches as an
		// IndexOutOfBoundsException and turns into null.
		switch (data[4]) {
		// For example 0x21 yields 13, the index of LevelQueryCommand. Gaps such as 0x08 or 0x34
		// have no case and fall to the default.
		case 0x00: messageType = 0; break;
		case 0x01: messageType = 1; break;
		case 0x02: messageType = 2; break;
		case 0x03: messageType = 3; break;
		case 0x04: messageType = 4; break;
		case 0x05: messageType = 5; break;
		case 0x06: messageType = 6; break;
		case 0x07: messageType = 7; break;
		case 0x10: messageType = 8; break;
		case 0x11: messageType = 9; break;
		case 0x12: messageType = 10; break;
		case 0x13: messageType = 11; break;
		case 0x20: messageType = 12; break;
		case 0x21: messageType = 13; break;
		case 0x22: messageType = 14; break;
		case 0x23: messageType = 15; break;
		case 0x24: messageType = 16; break;
		case 0x25: messageType = 17; break;
		case 0x26: messageType = 18; break;
		case 0x27: messageType = 19; break;
		case 0x28: messageType = 20; break;
		case 0x30: messageType = 21; break;
		case 0x31: messageType = 22; break;
		case 0x32: messageType = 23; break;
		case 0x33: messageType = 24; break;
		case 0x35: messageType = 25; break;
		case 0x40: messageType = 26; break;
		case 0x41: messageType = 27; break;
		case 0x42: messageType = 28; break;
		case 0x43: messageType = 29; break;
		case 0x44: messageType = 30; break;
		case 0x50: messageType = 31; break;
		case 0x51: messageType = 32; break;
		case 0x52: messageType = 33; break;
		case 0x53: messageType = 34; break;
		case 0x54: messageType = 35; break;
		case 0x55: messageType = 36; break;
		case 0x60: messageType = 37; break;
		case 0x61: messageType = 38; break;
		case 0x62: messageType = 39; break;
		case 0x63: messageType = 40; break;
		case 0x64: messageType = 41; break;
		case 0x65: messageType = 42; break;
		case 0x70: messageType = 43; break;
		case 0x71: messageType = 44; break;			
		case 0x72: messageType = 45; break;
		case 0x73: messageType = 46; break;
		case 0x74: messageType = 47; break;
		case 0x75: messageType = 48; break;
		case 0x76: messageType = 49; break;
		case 0x77: messageType = 50; break;
		case 0x78: messageType = 51; break;
		case 0x79: messageType = 52; break;
		case 0x7A: messageType = 53; break;
		// Java bytes are signed, so codes from 0x80 up need the cast: (byte) 0x80 is -128, which
		// is how a frame byte 0x80 reads. The uncast int 128 is not a valid case constant for a
		// byte switch.
		case (byte) 0x80: messageType = 54; break;
		case (byte) 0x81: messageType = 55; break;
		case (byte) 0x82: messageType = 56; break;
		case (byte) 0x90: messageType = 57; break;
		case (byte) 0x91: messageType = 58; break;
		case (byte) 0x92: messageType = 59; break;
		case (byte) 0x93: messageType = 60; break;
		case (byte) 0xA0: messageType = 61; break;
		case (byte) 0xA1: messageType = 62; break;
		case (byte) 0xA2: messageType = 63; break;
		case (byte) 0xA3: messageType = 64; break;
		case (byte) 0xA4: messageType = 65; break;
		case (byte) 0xA5: messageType = 66; break;
		case (byte) 0xB0: messageType = 67; break;
		case (byte) 0xB1: messageType = 68; break;
		case (byte) 0xB2: messageType = 69; break;
		case (byte) 0xB3: messageType = 70; break;
		case (byte) 0xC0: messageType = 71; break;
		case (byte) 0xC1: messageType = 72; break;
		case (byte) 0xC2: messageType = 73; break;
		case (byte) 0xC3: messageType = 74; break;
		case (byte) 0xC4: messageType = 75; break;
		// Unknown codes give 77, which is past the end of the 76-entry table, so the lookup in
		// createMessage throws IndexOutOfBoundsException and returns null.
		default: messageType = 77;
		}
		return messageType;
	}

	/**
	 * Sets data for message creation.
	 * @param data Message data
	 */
	public void setData(byte[] data) {
		// Each call replaces the stream rather than appending to it, so the factory only ever
		// holds the latest frame.
		buffer = new ByteArrayOutputStream();
		for (byte value : data) {
			buffer.write(value);
		}
	}
	
	/**
	 * Creates a message.
	 * @return Message
	 */
	public CommandPacket createMessage() {
		// The full frame is passed to parse unchanged, including the header bytes before offset 4.
		byte[] data = buffer.toByteArray();
		try {
			Class<?> itClass = messageClasses.get(getMessageType());
			if (itClass ==  null) return null;
			try {
				// newInstance needs an accessible no-argument constructor on the table class, and
				// a failure there yields null through the catches below. The class must also be a
				// CommandPacket or the cast throws.
				CommandPacket msg = (CommandPacket) itClass.newInstance();
				msg.parse(data);
				return msg;
			} catch (InstantiationException e) { 
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}	
}
