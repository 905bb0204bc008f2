/*
 * Accumulates decoded command data and converts it into value objects. applyChannel and
 * setSlotValue fill the nine channels, loadHeader copies header numbers, and setValues copies a
 * value list; these can run in any order. toProgramInfo and toValueArray then map this state into
 * a ProgramInfo and a ValueArray. reset replaces every channel with a new SearchState and clears
 * the rest.
 */
package com.draratro.evc.app.launcher;

public class StateEncoder {

	private SearchState channel1;
	private SearchState channel2;
	private SearchState channel3;
	private SearchState channel4;
	private SearchState channel5;
	private SearchState channel6;
	private SearchState channel7;
	private SearchState channel8;
	private SearchState channel9;

	private int format;
	private int mode;
	private int band;
	private int offset;
	private int flag;
	private int limit;
	private int count;
	private String name;

	private int[] values;

	public StateEncoder()
	{
		reset();
	}

	/**
	 * Exchanges status codes 1 and 2, while 0 and every unknown code give 0; for example, 2 gives
	 * 1.
	 */
	private int swapCode(int code) {

		int ret = 0;

		switch(code){
			case 0:
				ret = 0;
				break;
			case 1:
				ret = 2;//1->2
				break;
			case 2://2->1
				ret = 1;
				break;
		}
		return ret;

	}

	/**
	 * Passes 0, 1 and 2 through unchanged, and any other code gives 0.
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

	public void reset() {
		channel1 = new SearchState();
		channel2 = new SearchState();
		channel3 = new SearchState();
		channel4 = new SearchState();
		channel5 = new SearchState();
		channel6 = new SearchState();
		channel7 = new SearchState();
		channel8 = new SearchState();
		channel9 = new SearchState();

		format = 0;
		mode = 0;
		band = 0;
		offset = 0;
		flag = 0;
		limit = 0;
		count = 0;
		values = null;
		name = "";

	}

	/**
	 * Type codes 0 to 7 select channels 2 to 9 in order, and any other code changes nothing.
	 */
	public void applyChannel(LabelCommand data) {
		switch(data.getTypeCode()){
			case 0:
				channel2.setText(data.getText());
				channel2.setType(mapCode(data.getSubCode()));
				break;
			case 1:
				channel3.setText(data.getText());
				channel3.setType(mapCode(data.getSubCode()));
				break;
			case 2:
				channel4.setText(data.getText());
				channel4.setType(mapCode(data.getSubCode()));
				break;
			case 3:
				channel5.setText(data.getText());
				channel5.setType(mapCode(data.getSubCode()));
				break;
			case 4:
				channel6.setText(data.getText());
				channel6.setType(mapCode(data.getSubCode()));
				break;
			case 5:
				channel7.setText(data.getText());
				channel7.setType(mapCode(data.getSubCode()));

				// Channels 7 and 8 exclude each other: filling one clears the other's text and
				// sets its type to 1.
				channel8.setText("");
				channel8.setType(1);
				break;
			case 6:
				channel8.setText(data.getText());
				channel8.setType(mapCode(data.getSubCode()));

				channel7.setText("");
				channel7.setType(1);
				break;
			case 7:
				channel9.setText(data.getText());
				channel9.setType(mapCode(data.getSubCode()));
				break;
		}
	}

	/**
	 * Copies the first getCount entries; getCount must not exceed the source array's length, or
	 * the loop throws ArrayIndexOutOfBoundsException.
	 */
	public void setValues(ValueArrayCommand data)
	{
	    values = new int[data.getCount()];
	    int[] _values = data.getValues();

	    for(int i=0;i<values.length;i++){
	      values[i] = _values[i];
	    }
	}

	/**
	 * Unlike the other channels, channel 1 takes its type through swapCode, so status 1 is stored
	 * as type 2.
	 */
	public void setSlotValue(NamedStatusCommand data) {
		channel1.setText(data.getText());
		channel1.setType(swapCode(data.getStatus()));
	}

	public void loadHeader(DeviceInfoCommand2 data) {

		format = data.getType();
		mode = data.getSubtype();
		band = data.getIndex();
		offset = data.getCount();
		flag = data.getFlag();
		limit = data.getOption();
		count = data.getLevel();
		name = data.getText();

	}

	/**
	 * The returned ChannelSet holds this encoder's own SearchState objects, so later applyChannel
	 * or setSlotValue calls change it until reset installs new ones.
	 */
	public ProgramInfo toProgramInfo() {

		// This local shadows the flag field and is reused for each mapped number;
		// switch(this.flag) below still reads the field.
		int flag = 0;

		ProgramInfo	values = new ProgramInfo();

		ChannelSet channels = new ChannelSet();
		channels.setChannel1(this.channel1);
		channels.setChannel2(this.channel2);
		channels.setChannel3(this.channel3);
		channels.setChannel4(this.channel4);
		channels.setChannel5(this.channel5);
		channels.setChannel6(this.channel6);
		channels.setChannel7(this.channel7);
		channels.setChannel8(this.channel8);
		channels.setChannel9(this.channel9);
		values.setChannels(channels);

		// Formats 0x00 to 0x0f keep their value, 0x20 and 0x30 to 0x32 become 0x10 to 0x13, and
		// anything else becomes 0; for example, format 0x31 gives id 0x12.
		switch(this.format){
			case 0x00:
				flag = 0;
				break;
			case 0x01:
				flag = 0x01;
				break;
			case 0x02:
				flag = 0x02;
				break;
			case 0x03:
				flag = 0x03;
				break;
			case 0x04:
				flag = 0x04;
				break;
			case 0x05:
				flag = 0x05;
				break;
			case 0x06:
				flag = 0x06;
				break;
			case 0x07:
				flag = 0x07;
				break;
			case 0x08:
				flag = 0x08;
				break;
			case 0x09:
				flag = 0x09;
				break;
			case 0x0a:
				flag = 0x0a;
				break;
			case 0x0b:
				flag = 0x0b;
				break;
			case 0x0c:
				flag = 0x0c;
				break;
			case 0x0d:
				flag = 0x0d;
				break;
			case 0x0e:
				flag = 0x0e;
				break;
			case 0x0f:
				flag = 0x0f;
				break;
			case 0x20:
				flag = 0x10;
				break;
			case 0x30:
				flag = 0x11;
				break;
			case 0x31:
				flag = 0x12;
				break;
			case 0x32:
				flag = 0x13;
				break;
			default:
				flag = 0x0;
				break;
		}
		values.setId(flag);


		VolumeSettings settings = new VolumeSettings();

		// Modes 0 to 4 keep their value, 0x10, 0x11 and 0x20 become 5, 6 and 7, and all others
		// become 0; the result is stored as the volume.
		switch(this.mode){
			case  0x00:
				flag = 0;
				break;
			case  0x01:
				flag = 1;
				break;
			case  0x02:
				flag = 2;
				break;
			case  0x03:
				flag = 3;
				break;
			case  0x04:
				flag = 4;
				break;
			case  0x10:
				flag = 5;
				break;
			case  0x11:
				flag = 6;
				break;
			case  0x20:
				flag = 7;
				break;
			default:
				flag = 0;
				break;
	    }
	    settings.setVolume(flag);

	    // setBand turns a band above 16 into 0, and setMode below turns a limit above 3 into 0.
	    settings.setBand(this.band);
	    settings.setOffset(this.offset);

		// Only header flag 1 gives a maxVolume of 1; every other value gives 0.
		switch(this.flag){
			case 0x00:
				flag = 0;
				break;
			case 0x01:
				flag = 1;
				break;
			default:
				flag = 0;
				break;
		}
		settings.setMaxVolume(flag);
		settings.setMode(this.limit);
		values.setSettings(settings);

		values.setCount(this.count);
		values.setName(this.name);

		return values;
	}

	public ValueArray toValueArray() {


		ValueArray result = null;

		if(null==values){
			result = new ValueArray(null);
			return result;
		}

		// Values 1 to 12 drop by one to 0 to 11, and any other value becomes 0x7f; for example,
		// [3, 0, 12] gives [2, 0x7f, 11].
		int tmp[] = new int[values.length];
		for(int i=0;i<values.length;i++){
			switch(values[i]){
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
					tmp[i] = 0x7f;
					break;
			}
		}

		result = new ValueArray((int[])tmp);

		return result;
	}

}
