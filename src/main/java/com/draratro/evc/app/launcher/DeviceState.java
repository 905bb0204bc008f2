/*
 * Keeps a device status, two counters, an index list and three channel states. The apply methods
 * update them from incoming records, and the build methods turn the stored state into new event
 * objects. The constructor runs reset, so every field is set before any apply or build call.
 * reset, clearCounters and status options 8 and 9 replace the channels with new objects rather
 * than clearing them. buildChannel hands out the live channel objects, while status, counter and
 * index events get copied numbers.
 */
package com.draratro.evc.app.launcher;

public class DeviceState {
	
	int state;
	int valueA;
	int valueB;
	int countA;
	int countB;
	int[] indexes;
	
	/**
	 * State codes kept in state. buildStatus reports 0 to 9 as they are and any other value,
	 * including stateMax after reset, as 10.
	 */
	private final int stateIdle		= 0;
	private final int stateOpen		= 1;
	private final int stateClosed	= 2;
	private final int stateLocked	= 3;
	private final int stateFault	= 4;
	private final int stateBusy		= 5;
	private final int stateReady	= 6;
	private final int stateSaving	= 7;
	private final int stateLoading	= 8;
	private final int stateDone		= 9;
	private final int stateMax		= 10;
	
	SearchState channelA = null;
	SearchState channelB = null;
	SearchState channelC = null;

	public DeviceState() {
		this.reset();
	}
	
	/**
	 * Maps a record mode to a channel type: 1 and 2 pass through and anything else becomes 0, so a
	 * channel counts as ready only when the mode was exactly 1.
	 */
	private int mapCode(int code) {
		
		int result = 0;

		switch (code) {
		case 1:
			result = 1;
			break;
		case 2:
			result = 2;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	private void initChannels() {
		
		this.channelA = new SearchState();
		this.channelB = new SearchState();
		this.channelC = new SearchState();
	}
	
	/**
	 * True only when all three channels have type 1; buildChannel uses this to lift priority to 3.
	 */
	private boolean allReady() {
		
		boolean state = false;
		
		if (1 == channelA.getType() && 1 == channelB.getType() && 1 == channelC.getType()) {
			state = true;
		}
		
		return state;
	}
	
	/**
	 * Index 0 to 2 picks that channel, with priority equal to the index. Any other index keeps the
	 * summary's default priority 4 and its own fresh channel. The summary holds the same
	 * SearchState object, not a copy.
	 */
	public ChannelSummary buildChannel(int index) {
		
		ChannelSummary summary = new ChannelSummary();
		
		switch (index) {
		case 0:
			summary.setPriority(0);
			summary.setChannel(channelA);
			break;
		case 1:
			summary.setPriority(1);
			summary.setChannel(channelB);
			break;
		case 2:
			summary.setPriority(2);
			summary.setChannel(channelC);
			break;
		default:
			break;
		}

		// This check runs for every index, even one out of range, so when all channels are ready
		// every summary gets priority 3.
		if (true == allReady()) {
			summary.setPriority(3);
		}
		
		return summary;
	}
	
	public void reset() {
		
		state = stateMax;
		valueA = 0;
		valueB = 0;
		countA = 0;
		countB = 0;
		
		indexes = null;
		
		initChannels();
	}
	
	public void applyIndexes(ListRecord pkt) {
		
		// Copies the first getCount() values, so getValues() must hold at least that many entries
		// or the loop throws ArrayIndexOutOfBoundsException. A count of 0 gives an empty array,
		// which buildIndexes treats differently from null.
		indexes = new int[pkt.getCount()];

		int[] array = pkt.getValues();
		for (int i=0; i<indexes.length; i++) {
			indexes[i] = array[i];
		}
	}
	
	public void applyChannelUpdate(NamedTextRecord pkt) {
		
		// ModeA picks the channel to update; values outside 0 to 2 leave all channels unchanged.
		switch (pkt.getModeA()) {
		case 0:
			channelA.setText(pkt.getText());
			channelA.setType(mapCode(pkt.getModeB()));
			break;
		case 1:
			channelB.setText(pkt.getText());
			channelB.setType(mapCode(pkt.getModeB()));
			break;
		case 2:
			channelC.setText(pkt.getText());
			channelC.setType(mapCode(pkt.getModeB()));
			break;
		default:
			break;
		}
	}
	
	public void applyCounters(BcdRecord pkt) {
		
		countA = pkt.getFirstValue();
		countB = pkt.getSecondValue();
	}
	
	public void applyStatus(RangeRecord pkt) {
		
		// Option numbers do not equal the constants they select: for example, 1 becomes stateReady
		// (6) and 3 becomes stateOpen (1). The range after the switch is stored for every option,
		// including unknown ones.
		switch (pkt.getOption()) {
		case 0:
			state = stateIdle;
			break;
		case 1:
			state = stateReady;
			break;
		case 2:
			state = stateClosed;
			break;
		case 3:
			state = stateOpen;
			// Option 3 also zeroes both counters.
			countA = 0;
			countB = 0;
			break;
		case 4:
			state = stateLocked;
			break;
		case 5:
			state = stateFault;
			break;
		case 6:
			state = stateBusy;
			break;
		case 7:
			state = stateSaving;
			break;
		case 8:
			state = stateLoading;
			// Options 8 and 9 replace all three channels with fresh SearchState objects; summaries
			// built earlier keep the old objects.
			initChannels();
			break;
		case 9:
			state = stateDone;
			initChannels();
			break;
		default:
			// Unknown options fall back to idle rather than keeping the previous state.
			state = stateIdle;
			break;
		}
		
		valueA = pkt.getRangeStart();
		valueB = pkt.getRangeEnd();
	}

	public StateInfo buildStatus() {
		
		StateInfo info = new StateInfo();

		switch (state) {
		case 0:
			info.setState(0);
			break;
		case 1:
			info.setState(1);
			break;
		case 2:
			info.setState(2);
			break;
		case 3:
			info.setState(3);
			break;
		case 4:
			info.setState(4);
			break;
		case 5:
			info.setState(5);
			break;
		case 6:
			info.setState(6);
			break;
		case 7:
			info.setState(7);
			break;
		case 8:
			info.setState(8);
			break;
		case 9:
			info.setState(9);
			break;
		default:
			info.setState(10);
			break;
		}

		info.setValueA(valueA);
		info.setValueB(valueB);

		return info;
	}
	
	public CdStatusEvent buildCounters() {
		
		CdStatusEvent info = new CdStatusEvent();
		
		info.setCountA(countA);
		info.setCountB(countB);
		
		return info;
	}
	
	public IndexArray buildIndexes() {
		
		IndexArray event = null;
		
		// With no applyIndexes since the last reset, the result is an IndexArray holding null, not
		// an empty array.
		if (null == indexes) {
			event = new IndexArray(null);
		} else {
			int[] indexMap = new int[indexes.length];
			
			// Shifts codes 1 to 5 down to 0 to 4 and maps everything else to 5; for example, [1,
			// 5, 0, 7] becomes [0, 4, 5, 5].
			for (int i=0; i<indexes.length; i++) {
				switch (indexes[i]) {
				case 1:
					indexMap[i] = 0;
					break;
				case 2:
					indexMap[i] = 1;
					break;
				case 3:
					indexMap[i] = 2;
					break;
				case 4:
					indexMap[i] = 3;
					break;
				case 5:
					indexMap[i] = 4;
					break;
				default:
					indexMap[i] = 5;
					break;
				}
			}
			
			event = new IndexArray(indexMap);
		}
		
		return event;
	}
	
	/**
	 * Unlike reset, this leaves state, the range values and indexes as they are.
	 */
	public void clearCounters() {
		
		countA = 0;
		countB = 0;
		
		this.initChannels();
	}
}
