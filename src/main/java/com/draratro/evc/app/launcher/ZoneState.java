/*
 * Collects a voice prompt setup from decoded commands and turns it into a VoiceConfig and an
 * IndexTable. loadHeader reads a ClockCommand, applySlot fills one of five slots, and setValues
 * copies a channel list. toSnapshot hands the slot objects themselves to SlotEntry values, so
 * resetSlots must install new slots before later applySlot calls if an earlier snapshot must stay
 * unchanged.
 */
package com.draratro.evc.app.launcher;

public class ZoneState {

	boolean enabled;
	int[] indexes;
	int channel;
	int mode;
	int group;
	int flags;

	SearchState slot0 = null;
	SearchState slot1 = null;
	SearchState slot2 = null;
	SearchState slot3 = null;
	SearchState slot4 = null;


	public ZoneState()
	{
		reset();
	}

	/**
	 * Passes 0, 1 and 2 through unchanged, and any other level gives 0.
	 */
	private int mapCode(int code) {

		int ret = 0;

		switch(code){
			case 0:
				ret = 0;
				break;
			case 1:
				ret = 1;
				break;
			case 2:
				ret = 2;
				break;
		}
		return ret;
	}

	private void createSlots()
	{
		slot0 = new SearchState();	
		slot1 = new SearchState();
		slot2 = new SearchState();
		slot3 = new SearchState();
		slot4 = new SearchState();
	}

	/**
	 * Returns true only when all five slots have type 1.
	 */
	private boolean allEnabled()
	{
		if((slot0.getType()==1)
			&&(slot1.getType()==1)
			&&(slot4.getType()==1)
			&&(slot2.getType()==1)
			&&(slot3.getType()==1)
	 	){
			return true;
		}

		return false;
	}

	/**
	 * A position outside 0 to 4 keeps the entry's own empty SearchState and position 6, though
	 * position 5 can still be applied below.
	 */
	public SlotEntry buildSlot(int position)
	{
		SlotEntry entry = new SlotEntry();

		switch(position){
			case 0:
				entry.setPosition(0);
				entry.setSlot(slot0);
				break;
			case 1:
				entry.setPosition(1);
				entry.setSlot(slot1);
				break;
			case 2:
				entry.setPosition(2);
				entry.setSlot(slot2);
				break;
			case 3:
				entry.setPosition(3);
				entry.setSlot(slot3);
				break;
			case 4:
				entry.setPosition(4);
				entry.setSlot(slot4);
				break;
		}

		// every slot in use: position 5 marks the entry accordingly
		if(true == allEnabled()){
			entry.setPosition(5);
		}

		return entry;
	}

	/**
	 * getMode reports mode 4 as 3; group keeps its previous value.
	 */
	public void reset() {
		mode = 4;
		channel = 0;

		flags = 0;
		enabled = false;
		indexes = null;

		createSlots();
	}

	/**
	 * getChannelCount must not exceed the length of getChannels, or the copy throws.
	 */
	public void setValues(ChannelListCommand data)
	{
		indexes = new int[data.getChannelCount()];

		int _indexes[] = data.getChannels();

		for(int i=0;i<indexes.length;i++){
			indexes[i] = _indexes[i];
		}
	}

	public void applySlot(DeviceInfoCommand data) {

		switch(data.getMode()){
			case 0:
				slot0.setText(data.getText());
				slot0.setType(mapCode(data.getLevel()));
				break;
			case 1:
				slot1.setText(data.getText());
				slot1.setType(mapCode(data.getLevel()));
				break;
			case 2:
				slot2.setText(data.getText());
				slot2.setType(mapCode(data.getLevel()));
				break;
			case 3:
				slot3.setText(data.getText());
				slot3.setType(mapCode(data.getLevel()));
				break;
			case 4:
				slot4.setText(data.getText());
				slot4.setType(mapCode(data.getLevel()));
				break;
		}
	}

	public void loadHeader(ClockCommand data) {
		// Only header mode 1 sets enabled, and it leaves mode unchanged; for example, header mode
		// 3 stores mode 2 with enabled false.
		boolean e = false;

		switch(data.getMode()){
			case 0:
				mode = 0;
				break;
			case 1:
				e = true;
				break;
			case 2:
				mode = 1;
				break;
			case 3:
				mode = 2;
				break;
			default:
				mode = 3;
				break;
		}

		enabled = e;

		channel = data.getOffset();
		group = data.getFrequency();
		flags = data.getVolume();
	}

	/**
	 * Collapses every mode outside 0 to 2, such as the reset value 4, to 3.
	 */
	public int getMode()
	{
 	    switch(mode){
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				break;
		}

		return 3;
	}

	public VoiceConfig toSnapshot() {
		VoiceConfig values = new VoiceConfig();

		values.setMode(getMode());
		// The fields pair up this way: flags becomes the count, channel the level, and group the
		// timeout.
		values.setCount(flags);
		values.setLevel(channel);
		values.setTimeoutMs(group);
		values.setEnabled(enabled);

		values.setStartPrompt(buildSlot(0));
		values.setStopPrompt(buildSlot(1));
		values.setErrorPrompt(buildSlot(2));
		values.setCancelPrompt(buildSlot(3));
		values.setIdlePrompt(buildSlot(4));

		return values;
	}

	public IndexTable toIndexTable() {

		IndexTable result = null;
		
		if(null==indexes){
			result = new IndexTable(null);
			return result;
		}

		// Indexes 1 to 12 become 0 to 11 and any other value becomes 12, so [1, 13] gives [0, 12].
		int tmp[] = new int[indexes.length];
		for(int i=0;i<indexes.length;i++){
			switch(indexes[i]){
				case 1:
					tmp[i] = 0;
					break;
				case 2:
					tmp[i] = 1;
					break;
				case 3:
					tmp[i] = 2;
					break;
				case 4:
					tmp[i] = 3;
					break;
				case 5:
					tmp[i] = 4;
					break;
				case 6:
					tmp[i] = 5;
					break;
				case 7:
					tmp[i] = 6;
					break;
				case 8:
					tmp[i] = 7;
					break;
				case 9:
					tmp[i] = 8;
					break;
				case 10:
					tmp[i] = 9;
					break;
				case 11:
					tmp[i] = 10;
					break;
				case 12:
					tmp[i] = 11;
					break;
				default:
					tmp[i] = 12;
					break;
			}
		}

		result = new IndexTable((int[])tmp);

		return result;
	}

	public void resetSlots() {
		createSlots();
	}
}
