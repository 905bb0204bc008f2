/*
 * Base for tuner screens. It copies each ProgramInfo into one reusable TunerState and hands that
 * state to the TunerStateController a subclass supplies, along the path applyInfo → populateState
 * → pushState. It also turns the service's key-code list into keyState, which decides which
 * gestures and key actions may fire. Accepted actions go back as numeric codes through
 * tunerService, or as volume calls on the device interface. y() sets active and binds the
 * services, z() clears them, A() drops tunerState and d() recreates it.
 */
package com.draratro.evc.app.launcher.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.evc.app.launcher.BaseMenuFragment;
import com.draratro.evc.app.launcher.GestureFragment;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.ProgramInfo;
import com.draratro.evc.app.launcher.RangeSetting;
import com.draratro.evc.app.launcher.SettingsHost;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ValueArray;
import com.draratro.evc.app.launcher.VolumeSettings;
import com.draratro.evc.app.launcher.ViewFragment;
import com.draratro.evc.app.launcher.util.Logger;

public abstract class BaseTunerFragment extends BaseMenuFragment implements GestureFragment.GestureCallback,
		TunerStateController.TunerStateListener {
	private String tag2 = getClass().getSimpleName();
	/**
	 * Fetched from the controller in resumeProcess and nulled in z(). While active, onInfoChanged
	 * takes null here as the sign to bind again.
	 */
	protected SettingsHost tunerService = null;
	protected LauncherListener appService = null;
	int pendingCount = 0;
	/**
	 * One object refilled in place and pushed to the controller. A() sets it to null and d()
	 * recreates it, so readers must allow null.
	 */
	TunerStateController.TunerState tunerState = new TunerStateController.TunerState();
	/**
	 * Key actions the service last announced through updateKeys, which shouldAcceptGesture checks
	 * gestures against.
	 */
	BaseMenuFragment.KeyActionQueue keyState = new BaseMenuFragment.KeyActionQueue();
	/**
	 * True between y() and z(). While it is false, resumeProcess only logs.
	 */
	private boolean active = false;
	private Handler handler = new Handler();
	/**
	 * Last source read by resumeProcess, replayed at the start of y(). onInfoChanged does not
	 * update it.
	 */
	ProgramInfo info;

	private void applyCurrentInfo() {
		if (this.info != null) {
			applyInfo(this.info);
		}
	}

	private void pauseProcess() {
		Logger.error(this.tag2, "PauseProcess()");
		if (this.tunerService == null);
	}

	/**
	 * pushState still runs when populateState stops early, because populateState catches its own
	 * exception.
	 */
	private void applyInfo(ProgramInfo paramProgramInfo) {
		try {
			populateState(paramProgramInfo);
			pushState();
		} catch (NullPointerException localNullPointerException) {
			localNullPointerException.printStackTrace();
		}
	}

	private void updateKeys(ValueArray paramKeyInfoList) {
		try {
			int[] arrayOfInt = paramKeyInfoList.getValues();
			// Null values are rejected before clear(), so the previous key set stays and the
			// failure is only logged.
			if (arrayOfInt == null)
				throw new NullPointerException("updateKeyInfo KeyInfo List is Null data.");

			this.keyState.clear();
			int i = 0;
			int j = arrayOfInt.length;
			while (i < j) {
				// Codes 0 to 11 map in order to the twelve seek, band and preset actions, and
				// codes outside that range are skipped. This is the inverse of the limits
				// onKeyAction sends, so code 4 becomes KEY_PRESET_PLUS and pressing that action
				// sends limit 4 back.
				switch (arrayOfInt[i]) {
				case 0:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_SEEK_PLUS);
					break;
				case 1:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_SEEK_MINUS);
					break;
				case 2:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_BAND_PLUS);
					break;
				case 3:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_BAND_MINUS);
					break;
				case 4:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET_PLUS);
					break;
				case 5:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET_MINUS);
					break;
				case 6:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET1);
					break;
				case 7:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET2);
					break;
				case 8:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET3);
					break;
				case 9:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET4);
					break;
				case 10:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET5);
					break;
				case 11:
					this.keyState.add(BaseMenuFragment.MenuKeyAction.KEY_PRESET6);
					break;
				default:
					break;
				}
				i++;
			}
			dismissGesture();
		} catch (NullPointerException localNullPointerException) {
			Logger.debug(this.tag2, "", localNullPointerException);
		}
	}

	/**
	 * Copies one ProgramInfo into tunerState field by field, passing the integer codes through the
	 * helpers below. A NullPointerException, from missing settings or channels or from a state
	 * already dropped by A(), stops the copy part way. The fields set so far keep the new values
	 * and the rest keep the previous ones.
	 */
	private void populateState(ProgramInfo paramProgramInfo) {
		try {
			VolumeSettings localVolumeSettings = paramProgramInfo.getSettings();
			this.tunerState.setSourceType(sanitizeIndex(paramProgramInfo.getId()));
			this.tunerState.setBand(mapSourceType(localVolumeSettings.getVolume()));
			this.tunerState.setTuningStep(localVolumeSettings.getBand());
			this.tunerState.setStereoMode(sanitizeCode(paramProgramInfo.getCount()));
			this.tunerState.setChannel(mapFlag(localVolumeSettings.getMaxVolume()));
			this.tunerState.setDisplayText(paramProgramInfo.getName());
			this.tunerState.setSeekInfo(paramProgramInfo.getChannels().getChannel1());
			this.tunerState.setBandInfo(paramProgramInfo.getChannels().getChannel2());
			this.tunerState.setPresetInfo(paramProgramInfo.getChannels().getChannel3());
			this.tunerState.setVolumeInfo(paramProgramInfo.getChannels().getChannel4());
			this.tunerState.setSubVolumeInfo(paramProgramInfo.getChannels().getChannel5());
			this.tunerState.setSourceInfo(paramProgramInfo.getChannels().getChannel6());
			this.tunerState.setOptionInfo(paramProgramInfo.getChannels().getChannel7());
			this.tunerState.setExtraInfo(paramProgramInfo.getChannels().getChannel8());
			this.tunerState.setModeInfo(paramProgramInfo.getChannels().getChannel9());
			// The mode value is used as the number of decimal places, so offset 8750 with mode 2
			// gives "87.50".
			this.tunerState.setLabel(formatFrequency(localVolumeSettings.getOffset(), localVolumeSettings.getMode()));
		} catch (NullPointerException localNullPointerException) {
			localNullPointerException.printStackTrace();
		}
	}

	// values 1..19 pass through, anything else becomes 0
	private int sanitizeIndex(int paramInt) {
		switch (paramInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 7;
		case 8:
			return 8;
		case 9:
			return 9;
		case 10:
			return 10;
		case 11:
			return 11;
		case 12:
			return 12;
		case 13:
			return 13;
		case 14:
			return 14;
		case 15:
			return 15;
		case 16:
			return 16;
		case 17:
			return 17;
		case 18:
			return 18;
		case 19:
			return 19;
		}
		return 0;
	}

	/**
	 * Volume codes 0 to 7 become 1, 3, 5, 4, 6, 7, 8 and 9, so 2 gives 5 and 3 gives 4. Any other
	 * value, including a negative one, gives 0.
	 */
	private int mapSourceType(int paramInt) {
		switch (paramInt) {
		case 0:
			return 1;
		case 1:
			return 3;
		case 2:
			return 5;
		case 3:
			return 4;
		case 4:
			return 6;
		case 5:
			return 7;
		case 6:
			return 8;
		case 7:
			return 9;
		default:
			return 0;
		}
	}

	// values 1..6 pass through, anything else becomes 0
	private int sanitizeCode(int paramInt) {
		switch (paramInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		}
		return 0;
	}

	/**
	 * Only 1 keeps its value; 0, negatives and every other input become 2.
	 */
	private int mapFlag(int paramInt) {
		switch (paramInt) {
		case 1:
			return 1;
		}
		return 2;
	}

	@Override
	public void A() {
		super.A();
		Logger.debug(tag2, Logger.callerMethodName());
		try {
			this.tunerState.execute();
		} catch (NullPointerException localNullPointerException) {
		}
		this.tunerState = null;
		bindTunerState(null);
	}

	@Override
	public View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = x();
		if (localView == null)
			localView = paramLayoutInflater.inflate(2131361885, paramViewGroup, false);
		return localView;
	}

	@Override
	public ViewFragment.FragmentAction getAction() {
		return getTunerState();
	}

	/**
	 * When active but not yet bound, resumeProcess first reads and applies the current source.
	 * This info is applied after that, so it is the one left in the state.
	 */
	public void onInfoChanged(ProgramInfo paramProgramInfo) {
		if ((this.active) && (this.tunerService == null))
			resumeProcess();
		applyInfo(paramProgramInfo);
	}

	public void onKeyInfoChanged(ValueArray paramValueArray) {
		updateKeys(paramValueArray);
	}

	public void bindTunerState(TunerStateController.TunerState paramTunerState) {
	}

	@Override
	public void onKeyAction(BaseMenuFragment.MenuKeyAction paramKeyAction) {
		RangeSetting localRangeSetting = new RangeSetting();
		switch (paramKeyAction) {
		default:
			break;
		case KEY_SEEK_PLUS:
			localRangeSetting.setLimit(0);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_SEEK_MINUS:
			localRangeSetting.setLimit(1);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_BAND_PLUS:
			localRangeSetting.setLimit(2);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_BAND_MINUS:
			localRangeSetting.setLimit(3);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET_PLUS:
			localRangeSetting.setLimit(4);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET_MINUS:
			localRangeSetting.setLimit(5);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET1:
			localRangeSetting.setLimit(6);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET2:
			localRangeSetting.setLimit(7);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET3:
			localRangeSetting.setLimit(8);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET4:
			localRangeSetting.setLimit(9);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET5:
			localRangeSetting.setLimit(10);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_PRESET6:
			localRangeSetting.setLimit(11);
			this.tunerService.setHandler(localRangeSetting);
			break;
		case KEY_VOLUME_UP:
			getController().getDeviceInterface().hasIndex(1);
			break;
		case KEY_VOLUME_DOWN:
			getController().getDeviceInterface().hasIndex(0);
			break;
		case KEY_VOLUME_CTRL:
			showDialog();
			break;
		case KEY_SUB_VOLUME_UP:
			getController().getDeviceInterface().containsIndex(1);
			break;
		case KEY_SUB_VOLUME_DOWN:
			getController().getDeviceInterface().containsIndex(0);
		}
	}

	@Override
	public void onGestureAccepted(int paramInt) {
		onKeyAction(keyForCode(paramInt));
	}

	protected abstract TunerStateController getTunerStateController();

	public void pushState() {
		TunerStateController localTunerStateController = getTunerStateController();
		if (localTunerStateController != null)
			localTunerStateController.handleAction(this.tunerState);
	}

	/**
	 * Binds the settings host and the launcher listener, sets the mode from the selected shortcut,
	 * and shows the gesture UI when a source is active. It then reads the current source and key
	 * list and applies them. It returns early with a log when inactive or when no settings host is
	 * available.
	 */
	protected void resumeProcess() {
		if (!this.active) {
			Logger.error(this.tag2, "handleMessage() TandemUsbActivity is InActive.");
		} else {
			this.tunerService = getController().getSettingsHost();
			if (this.tunerService == null) {
				Logger.error("ResumeProcess() mTunerService is Null");
			} else {
				this.appService = getController().getLauncherListener();
				if (this.appService == null) {
					Logger.error("ResumeProcess() mApplicationService is Null");
				}
				Shortcut localShortcut = this.appService.getSelected();
				try {
					// Shortcut levels 2 and 4 to 7 choose mode 1, and level 3 or any other level
					// chooses mode 2. Nothing is set when the shortcut is hidden, and a missing
					// shortcut is ignored.
					if (localShortcut.isVisible()) {
						switch (localShortcut.getLevel()) {
						case 2:
						case 4:
						case 5:
						case 6:
						case 7:
							onModeChanged(1);
							break;
						case 3:
						default:
							onModeChanged(2);
						}
					}
				} catch (NullPointerException localNullPointerException) {
				}
				if (isSourceActive()) {
					if (isSourceReady())
						showGestureFragment(2131230779, 2131165267, false, true);
					else {
						showGesture(2131230779, 2131165267);
					}
					// This registration is what routes gestures to shouldAcceptGesture and
					// onGestureAccepted, whichever of the two displays was chosen.
					setGestureCallback(this);
				}
				if (this.active) {
					this.info = this.tunerService.getSource();
					Logger.error(this.tag2, "Update View");
					applyInfo(this.info);
					updateKeys(this.tunerService.getTarget());
				}
			}
		}
	}

	protected int getLayoutId() {
		return 2131230897;
	}

	public TunerStateController.TunerState getTunerState() {
		return this.tunerState;
	}

	@Override
	public boolean shouldAcceptGesture(int paramInt) {
		return (this.tunerState != null) && (this.keyState.contains(keyForCode(paramInt)));
	}

	// inserts a decimal point decimals digits from the right
	protected String formatFrequency(int count, int decimals) {
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append(Integer.toString(count));
		// Pads with zeros so at least one digit stays before the point: count 5 with decimals 2
		// becomes "005" and then "0.05". With decimals 0 no point is added.
		while (localStringBuffer.length() <= decimals)
			localStringBuffer.insert(0, '0');
		if (decimals > 0)
			localStringBuffer.insert(localStringBuffer.length() - decimals, '.');
		return localStringBuffer.toString();
	}

	@Override
	public void d(Bundle paramBundle) {
		super.d(paramBundle);
		Logger.info(this.tag2, Thread.currentThread().getStackTrace()[2].getMethodName());
		if (this.tunerState == null) {
			this.tunerState = new TunerStateController.TunerState();
			bindTunerState(this.tunerState);
		}
	}

	public void onModeChanged(int paramInt)
	{
	}

	/**
	 * Gesture 1 gives band plus, 2 seek plus, 3 seek minus, 4 preset plus, 5 preset minus and 7
	 * volume control. 6 and any other code give null.
	 */
	public BaseMenuFragment.MenuKeyAction keyForCode(int paramInt) {
		BaseMenuFragment.MenuKeyAction localKeyAction;
		switch (paramInt) {
		case 2:
			localKeyAction = BaseMenuFragment.MenuKeyAction.KEY_SEEK_PLUS;
			break;
		case 1:
			localKeyAction = BaseMenuFragment.MenuKeyAction.KEY_BAND_PLUS;
			break;
		case 3:
			localKeyAction = BaseMenuFragment.MenuKeyAction.KEY_SEEK_MINUS;
			break;
		case 4:
			localKeyAction = BaseMenuFragment.MenuKeyAction.KEY_PRESET_PLUS;
			break;
		case 5:
			localKeyAction = BaseMenuFragment.MenuKeyAction.KEY_PRESET_MINUS;
			break;
		case 6:
		default:
			localKeyAction = null;
			break;
		case 7:
			localKeyAction = BaseMenuFragment.MenuKeyAction.KEY_VOLUME_CTRL;
		}
		return localKeyAction;
	}

	@Override
	public void y() {
		super.y();
		Logger.debug(tag2, Logger.callerMethodName());
		applyCurrentInfo();
		this.active = true;
		e(true);
		resumeProcess();
	}

	@Override
	public void z() {
		hideGestureFragment();
		Logger.debug(tag2, Logger.callerMethodName());
		setGestureCallback(null);
		this.active = false;
		pauseProcess();
		this.tunerService = null;
		this.appService = null;
		super.z();
	}
}
