/*
 * Tracks a mode, a status flag, a last level value and four channel states. The channels form a
 * primary pair (A, B) and a secondary pair (C, D) that are reset separately. The apply methods
 * update these from incoming level, text and mode records, and buildSnapshot and buildState read
 * them back into new report objects. The constructor calls reset, so the channels are never null
 * afterwards. Several updates replace only the secondary pair, so A and B survive them.
 */
package com.draratro.evc.app.launcher;

public class StateController {
	int mode;
	int status;
	int lastValue;

	private final int levelLow =	0;
	private final int levelHigh =	1;
	private final int levelMid =	2;
	private final int levelFull =	3;
	private final int levelMax =	4;
	private final int offsetStart =	0;
	private final int offsetEnd =	0;
	private final int offsetStep =	1;
	
	SearchState channelA			= null;
	SearchState channelB			= null;
	SearchState channelC			= null;
	SearchState channelD			= null;

	public StateController() {
		this.reset();
	}
	
	/**
	 * 1 and 2 pass through; any other status becomes type 0.
	 */
	private int mapStatus(int status) {
		
		int code = 0;

		switch (status) {
		case 1:
			code = 1;
			break;
		case 2:
			code = 2;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	private void initChannels() {
		
		initPrimary();
		initSecondary();
	}
	
	private void initPrimary() {
		
		this.channelA = new SearchState();
		this.channelB = new SearchState();
	}

	private void initSecondary() {
		
		this.channelC = new SearchState();
		this.channelD = new SearchState();
	}
	
	private boolean bothReady() {
		
		boolean ready = false;
		
		if (1 == channelA.getType() && 1 == channelB.getType()) {
			ready = true;
		}
		
		return ready;
	}
	
	/**
	 * Channels 0 and 1 get priority 4 when both primary channels have type 1, otherwise their
	 * index. Channels 2 and 3 always take their index as priority. An index outside 0 to 3 returns
	 * a report with the default priority 5 and its own empty channel.
	 */
	public ChannelReport buildSnapshot(int index) {
		
		ChannelReport snapshot = new ChannelReport();

		switch (index) {
		case 0:
			snapshot.setPriority(0);
			snapshot.setChannel(channelA);
			if (true == bothReady()) {
				snapshot.setPriority(4);
			}
			break;
		case 1:
			snapshot.setPriority(1);
			snapshot.setChannel(channelB);
			if (true == bothReady()) {
				snapshot.setPriority(4);
			}
			break;
		case 2:
			snapshot.setPriority(2);
			snapshot.setChannel(channelC);
			break;
		case 3:
			snapshot.setPriority(3);
			snapshot.setChannel(channelD);
			break;
		default:
			break;
		}

		return snapshot;
	}
	
	public void reset() {
		
		// Mode 4 is outside the cases of buildState, which reports it as 0.
		mode = 4;
		status = 0;
		lastValue = 0;
		
		initChannels();
	}
	
	public void applyStatus(LevelPacket packet) {

		// A packet status of 0 sets status to 1 and clears C and D; any other value sets status to
		// 0.
		switch (packet.getStatus()) {
		case 0:
			status = 1;
			initSecondary();
			break;
		default:
			status = 0;
			break;
		}
		
		lastValue = packet.getLevel();
	}
	
	public void applyReport(TextRecord pkt) {

		// A flags value that differs from the last one seen clears C and D before the text is
		// applied. For example, lastValue 3 and flags 4 clear them, and a display mode 2 record
		// then refills C. The comparison also sees levels stored by applyStatus.
		if (pkt.getFlags() != lastValue) {
			initSecondary();
		}
		
		switch (pkt.getDisplayMode()) {
		case 0:
			channelA.setText(pkt.getText());
			channelA.setType(mapStatus(pkt.getSpeedMode()));
			break;
		case 1:
			channelB.setText(pkt.getText());
			channelB.setType(mapStatus(pkt.getSpeedMode()));
			break;
		case 2:
			channelC.setText(pkt.getText());
			channelC.setType(mapStatus(pkt.getSpeedMode()));
			break;
		case 3:
			channelD.setText(pkt.getText());
			channelD.setType(mapStatus(pkt.getSpeedMode()));
			break;
		default:
			break;
		}

		lastValue = pkt.getFlags();
	}
	
	public void applyMode(ModeRecord pkt) {

		// Mode 0 and unknown modes reset all four channels, 1 and 2 reset only C and D, and 3
		// resets nothing.
		switch (pkt.getMode()) {
		case 0:
			mode = 0;
			initChannels();
			break;
		case 1:
			mode = 1;
			initSecondary();
			break;
		case 2:
			mode = 2;
			initSecondary();
			break;
		case 3:
			mode = 3;
			break;
		default:
			mode = 0;
			initChannels();
			break;
		}
	}
	
	public ProgressSetting buildState() {
		
		ProgressSetting state = new ProgressSetting();

		// Modes 0 to 3 pass through; anything else, such as 4 after reset, gives 0.
		switch (mode) {
		case 0:
			state.setProgress(0);
			break;
		case 1:
			state.setProgress(1);
			break;
		case 2:
			state.setProgress(2);
			break;
		case 3:
			state.setProgress(3);
			break;
		default:
			state.setProgress(0);
			break;
		}

		return state;
	}

	public int getLastValue() {
		return lastValue;
	}
}
