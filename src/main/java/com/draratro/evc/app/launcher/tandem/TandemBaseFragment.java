/*
 * Drives a now-playing panel from device callbacks. Settings, command entries, key lists and track
 * positions arrive through the on* methods. The map* helpers turn them into PlaybackState,
 * InfoItem and TimeInfo values, which are pushed to the NowPlayingFragment found under its class
 * name. Track, album and artist collect in pendingMetaData, and once all three are present
 * updateMetaData promotes them to metaData and starts an album-art download whose result comes
 * back through the Handler. requestId ties each download to its result. Because y() sets active
 * before connecting, and z() clears both services, the next status callback after z() can
 * reconnect.
 */
package com.draratro.evc.app.launcher.tandem;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.evc.app.launcher.ArrayHolder;
import com.draratro.evc.app.launcher.BaseMenuFragment;
import com.draratro.evc.app.launcher.ColorSettings;
import com.draratro.evc.app.launcher.CoverArtDownloader;
import com.draratro.evc.app.launcher.DeviceCommand;
import com.draratro.evc.app.launcher.GestureFragment;
import com.draratro.evc.app.launcher.IndexPair;
import com.draratro.evc.app.launcher.IntValue;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.MetaData;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.StateController2;
import com.draratro.evc.app.launcher.ViewFragment;
import com.draratro.evc.app.launcher.tandem.NowPlayingFragment.InfoItem;
import com.draratro.evc.app.launcher.tandem.NowPlayingFragment.InfoProvider;
import com.draratro.evc.app.launcher.tandem.NowPlayingFragment.PlaybackState;
import com.draratro.evc.app.launcher.tandem.NowPlayingFragment.TimeInfo;
import com.draratro.evc.app.launcher.util.Logger;

/***
 * TandemUsb表示フラグメントクラス
 * 
 */
public class TandemBaseFragment extends BaseMenuFragment implements
		GestureFragment.GestureCallback, InfoProvider {
	final String logTag = getClass().getSimpleName();
	protected LauncherListener appService = null;
	/**
	 * Null until connectUsbService succeeds and set back to null in z(); onUsbStatus uses that
	 * null to decide whether to reconnect, and onKeyAction sends nothing while it is null.
	 */
	private StateController2 usbService = null;

	// 表示用バッファ
	PlaybackState deviceInfo = new PlaybackState();
	/**
	 * The same instance is updated by onTrackInfo and returned by getTimeInfo, so both always see
	 * the latest start and end.
	 */
	TimeInfo trackState = new TimeInfo();
	/**
	 * Holds the keys the device currently allows; rebuilt by updateTunerKeys and consulted by
	 * shouldAcceptGesture.
	 */
	BaseMenuFragment.KeyActionQueue keyState = new BaseMenuFragment.KeyActionQueue();
	public CoverArtDownloader bitmapFetcher = null;

	// アクティブ状態
	private boolean active = false;

	// アルバムアート取得用リクエストID
	private int requestId;

	// 表示中の内容
	public MetaData metaData = null;
	// 新しく表示する内容
	private MetaData pendingMetaData = null;
	// 時間情報
	IndexPair trackInfo;
	/**
	 * Cached result of buildControlSettings, replayed by restoreState and refreshed by getItems.
	 */
	InfoItem[] infoItems;

	/**
	 * Unlike the other push helpers, this one first requires t() to be true. Any
	 * NullPointerException or ClassCastException from the lookup is swallowed, and false is
	 * returned.
	 */
	private boolean pushBitmap(Bitmap bitmap) {
		try {
			if (t()) {
				((NowPlayingFragment) q()
						.a(NowPlayingFragment.class.getName())).showBitmap(bitmap);
				return true;
			}
		} catch (NullPointerException|ClassCastException e) {
			// ignore
		}
		return false;
	}

	/**
	 * Each push helper returns false instead of throwing when the NowPlayingFragment lookup fails,
	 * so callers can push before the panel is attached.
	 */
	private boolean pushInfoItem(InfoItem item) {
		try {
			((NowPlayingFragment) q()
					.a(NowPlayingFragment.class.getName())).setEntry(item);
			return true;
		} catch (NullPointerException|ClassCastException e) {
			// ignore
		}
		return false;
	}

	private boolean pushTrackState(TimeInfo info) {
		try {
			((NowPlayingFragment) q()
					.a(NowPlayingFragment.class.getName())).showTimeInfo(info);
			return true;
		} catch (NullPointerException|ClassCastException e) {
			// ignore
		}
		return false;
	}

	private boolean pushFlag(boolean flag) {
		try {
			((NowPlayingFragment) q()
					.a(NowPlayingFragment.class.getName())).setPanelVisible(flag);
			return true;
		} catch (NullPointerException|ClassCastException e) {
			// ignore
		}
		return false;
	}

	private boolean pushDeviceInfo() {
		try {
			((NowPlayingFragment) q()
					.a(NowPlayingFragment.class.getName())).setState(deviceInfo);
			return true;
		} catch (NullPointerException|ClassCastException e) {
			// ignore
		}
		return false;
	}

	/**
	 * Replays the cached PlaybackState, control entries and track position to the panel. Entries
	 * with count 2 copy their label into the matching pending field: type 0 to track, 1 to album
	 * and 2 to artist.
	 */
	private void restoreState() {
		pushDeviceInfo();
		if (infoItems != null) {
			for (InfoItem item : infoItems) {
				pushInfoItem(item);
				switch (item.getType()) {
				case 0:
					// A count of 2 is what mapStatusCode produces for channel state 1, the same
					// state onCommand treats as a valid name.
					if (item.getCount() == 2) {
						pendingMetaData.setTrack(item.getLabel());
					}
					break;
				case 1:
					if (item.getCount() == 2) {
						pendingMetaData.setAlbum(item.getLabel());
					}
					break;
				case 2:
					if (item.getCount() == 2) {
						pendingMetaData.setArtist(item.getLabel());
					}
					break;
				}
			}
		}
		updateMetaData();
		if (trackInfo != null) {
			// trackInfo is filled only by buildTrackState, so this replays the last position read
			// from the controller.
			pushTrackState(new TimeInfo(trackInfo.getStart(), trackInfo.getEnd()));
		}
	}

	/***
	 * アルバムアート取得結果の受信ハンドラ
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries the downloaded art; codes 0 and 15 clear the image. Code 2 also marks
			// the art as not ready, so the next equal metadata starts a new fetch rather than
			// reusing a bitmap.
			if (msg.what == 1) {
				Bundle map = (Bundle) msg.obj;
				Bitmap bitmap = (Bitmap) map.get(String.valueOf(requestId));
				if (bitmap != null) {
					pushBitmap(bitmap);
					metaData.setArtBitmap(bitmap);
				}
			} else if (msg.what == 15) {
				pushBitmap(null);
				metaData.setArtBitmap(null);
			} else if (msg.what == 0) {
				pushBitmap(null);
				metaData.setArtBitmap(null);
			} else if (msg.what == 2) {
				pushBitmap(null);
				metaData.setArtBitmap(null);
				metaData.setArtReady(false);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	private void connectUsbService() {
		// active is set by y() before it calls this, so a call while inactive returns without
		// touching either service.
		if (!active) {
			Logger.error(logTag, "handleMessage() TandemUsbActivity is InActive.");
			return;
		}
		usbService = getController().getStateController();
		if (usbService == null) {
			Logger.error(logTag, "handleMessage() mUsbService is Null");
			return;
		}

		appService = getController().getLauncherListener();
		if (appService == null) {
			Logger.error(logTag, "handleMessage() mApplicationService is Null");
		}

		ColorSettings usbStatus = usbService.getSettings();
		if (deviceInfo == null) {
			Logger.error(logTag, "handleMessage() playDeviceInfo is Null");
			return;
		}
		// Copies the five ColorSettings values into deviceInfo through the map helpers, so unknown
		// raw values collapse to 0 or false.
		deviceInfo.setExtra(mapRepeatMode(usbStatus.getHue()));
		deviceInfo.setLevel(mapOutputFlag(usbStatus.getContrast()));
		deviceInfo.setValue(mapSourceFlag(usbStatus.getBrightness()));
		deviceInfo.setEnabled(mapBooleanFlag(usbStatus.getSharpness()));
		deviceInfo.setType(mapPlayMode(usbStatus.getSaturation()));
		pushDeviceInfo();

		// Pending fields are filled from the controller's current entries here, so updateMetaData
		// can fetch art without waiting for onCommand.
		infoItems = buildControlSettings();
		for (InfoItem item : infoItems) {
			pushInfoItem(item);
			switch (item.getType()) {
			case 0:
				if (item.getCount() == 2) {
					pendingMetaData.setTrack(item.getLabel());
				}
				break;
			case 1:
				if (item.getCount() == 2) {
					pendingMetaData.setAlbum(item.getLabel());
				}
				break;
			case 2:
				if (item.getCount() == 2) {
					pendingMetaData.setArtist(item.getLabel());
				}
				break;
			}
		}

		updateMetaData();

		pushTrackState(buildTrackState());

		Shortcut shortcut = appService.getSelected();
		try {
			if (shortcut.isVisible()) {
				// If the selected shortcut is visible and no panel exists yet, a new
				// NowPlayingFragment is handed to a transaction under its class name, the same
				// name the push helpers look it up by.
				NowPlayingFragment mMarqueeFragment = (NowPlayingFragment) q().a(NowPlayingFragment.class.getName());
				if (mMarqueeFragment == null) {
					mMarqueeFragment = new NowPlayingFragment();
					r transaction = q().a();
					transaction.a(R.id.fragment_swap_activate, mMarqueeFragment, NowPlayingFragment.class.getName());
					transaction.c();
				}
			}
		} catch (NullPointerException e) {
			// ignore
		}

		// A fresh PlaybackState replaces the earlier one, and its mapping is guarded against a
		// NullPointerException from usbStatus.
		deviceInfo = new PlaybackState();
		try {
			deviceInfo.setExtra(mapRepeatMode(usbStatus.getHue()));
			deviceInfo.setLevel(mapOutputFlag(usbStatus.getContrast()));
			deviceInfo.setValue(mapSourceFlag(usbStatus.getBrightness()));
			deviceInfo.setEnabled(mapBooleanFlag(usbStatus.getSharpness()));
			deviceInfo.setType(mapPlayMode(usbStatus.getSaturation()));
		} catch(NullPointerException e) {
			//ignore
		}
		pushDeviceInfo();

		updateTunerKeys(usbService.getValues());

		if (shortcut != null) {
			if (shortcut.isEnabled()) {
				if (shortcut.isVisible()) {
					// For an enabled shortcut, a visible one uses showGesture and a hidden one
					// uses showGestureFragment; in both cases this fragment becomes the gesture
					// callback.
					showGesture(2131230779, 2131165272);
				} else {
					showGestureFragment(2131230779, 2131165272, false, true);
				}

				setGestureCallback((GestureFragment.GestureCallback) this);
			}
		}
	}

	/**
	 * Incrementing requestId makes any outstanding download's result unreadable under the new key.
	 * The pending fields are also cleared and the image blanked.
	 */
	private void advanceRequest() {
		requestId += 1;
		pendingMetaData.reset();
		pushBitmap(null);
	}

	/**
	 * Nothing happens until track, album and artist are all present. Equal metadata reuses a ready
	 * bitmap or refetches it. Different metadata recycles the old object and replaces it with a
	 * copy of the pending one.
	 */
	private void updateMetaData() {
		if (!pendingMetaData.hasTrack()
				|| !pendingMetaData.hasAlbum()
				|| !pendingMetaData.hasArtist()) {
			return;
		}

		if (metaData != null) {
			if (metaData.equals(pendingMetaData)) {
				if (metaData.isArtReady()) {
					pushBitmap(metaData.getArtBitmap());
				} else {
					startFetchingAlbumArt();
				}
			} else {
				metaData.recycle();
				metaData = pendingMetaData.copy();
				startFetchingAlbumArt();
			}
		} else {
			metaData = pendingMetaData.copy();
			startFetchingAlbumArt();
		}
	}

	private void updateTunerKeys(ArrayHolder holder) {
		if (holder == null) {
			Logger.error(logTag, "updateTunerKey() CTandemTunerKeyInfo is Null data.");
			return;
		}
		if (deviceInfo == null) {
			Logger.error(logTag, "updateKeyInfo() UsbStatus is Null data.");
			return;
		}

		int[] keys = holder.getValues();
		if (keys == null) {
			Logger.error(logTag, "updateKeyInfo() KeyInfo List is Null data.");
			return;
		}

		// Codes 0 to 4 map to play/pause, AMS+, AMS-, album up and album down, and other codes are
		// skipped; for example [0, 3, 9] leaves play/pause and album up.
		keyState.clear();
		for (int key : keys) {
			switch (key) {
			case 0:
				keyState.add(MenuKeyAction.KEY_PLAY_PAUSE);
				break;
			case 1:
				keyState.add(MenuKeyAction.KEY_AMS_PLUS);
				break;
			case 2:
				keyState.add(MenuKeyAction.KEY_AMS_MINUS);
				break;
			case 3:
				keyState.add(MenuKeyAction.KEY_ALBUM_UP);
				break;
			case 4:
				keyState.add(MenuKeyAction.KEY_ALBUM_DOWN);
				break;
			default:
				break;
			}
		}

		dismissGesture();
	}

	/**
	 * Only 1 maps to 1; every other value, including negatives, becomes 0.
	 */
	private int mapSourceFlag(int command) {
		switch (command) {
		case 1:
			return 1;
		}
		return 0;
	}

	private int mapOutputFlag(int command) {
		switch (command) {
		case 1:
			return 1;
		}
		return 0;
	}

	private boolean mapBooleanFlag(int command) {
		switch (command) {
		case 1:
			return true;
		}
		return false;
	}

	/**
	 * Values 1 to 9 pass through unchanged, and anything else becomes 0; for example, 12 yields 0.
	 */
	private int mapPlayMode(int command) {
		switch (command) {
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
		}
		return 0;
	}

	/**
	 * Values 1 to 6 pass through unchanged, and anything else becomes 0.
	 */
	private int mapRepeatMode(int command) {
		switch (command) {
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
	 * Levels 0 to 5 pass through unchanged, 6 becomes 112, and any other level becomes 127; for
	 * example, level 9 yields 127.
	 */
	private int mapCommandCode(int data) {
		switch (data) {
		case 0:
			return 0;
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
			return 112;
		}
		return 127;
	}

	/**
	 * Rotates states 0→1, 1→2 and 2→0; any other state becomes 127.
	 */
	private int mapStatusCode(int state) {
		switch (state) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 0;
		}
		return 127;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = x();
		if (view == null) {
			view = inflater.inflate(R.layout.tandem_main_fragment, container, false);
		}
		return view;
	}

	@Override
	public ViewFragment.FragmentAction getAction() {
		return deviceInfo;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

		pendingMetaData = new MetaData();
		if (savedInstanceState != null) {
			// The displayed MetaData is restored from the saved "MetaData" parcelable when
			// present. The pending copy always starts empty.
			metaData = savedInstanceState.getParcelable("MetaData");
			if (metaData == null) {
				metaData = new MetaData();
			}
		} else {
			metaData = new MetaData();
		}
	}

	@Override
	public void A() {
		// Both MetaData objects are recycled only when isFinishing() reports true; otherwise they
		// are kept.
		if (n().isFinishing()) {
			if (metaData != null) {
				metaData.recycle();
			}

			if (pendingMetaData != null) {
				pendingMetaData.recycle();
			}
		}

		super.A();
	}


	/***
	 * 設定のUSB状態を受信する。
	 * @param status
	 */
	public void onUsbStatus(ColorSettings status) {
		Logger.error(logTag, Logger.callerMethodName());
		// アクティブかつ未接続ならサービスに接続する
		if (active && usbService == null) {
			connectUsbService();
		}

		try {
			deviceInfo.setExtra(mapRepeatMode(status.getHue()));
			deviceInfo.setLevel(mapOutputFlag(status.getContrast()));
			deviceInfo.setValue(mapSourceFlag(status.getBrightness()));
			deviceInfo.setEnabled(mapBooleanFlag(status.getSharpness()));
			deviceInfo.setType(mapPlayMode(status.getSaturation()));
			pushDeviceInfo();

			// Types 0 and 6 re-evaluate the metadata, while types 8 and 9 invalidate the current
			// request and clear the pending fields.
			switch (deviceInfo.getType()) {
			case 0:
				// FALLTHROUGH
			case 6:
				updateMetaData();
				break;
			case 8:
				// FALLTHROUGH
			case 9:
				advanceRequest();
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * キーコードを受信して更新する。
	 * @param vals キーコード配列
	 */
	//USBキーを受信して設定する　
	public void onTunerKeyInfo(ArrayHolder vals) {
		try {
			Logger.error(logTag, Logger.callerMethodName());
			updateTunerKeys(vals);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * チューナー情報を設定する。
	 * @param cmd
	 */
	public void onCommand(DeviceCommand cmd) {
		Logger.error(logTag, Logger.callerMethodName());
		try {
			InfoItem status = new InfoItem();
			status.setType(mapCommandCode(cmd.getLevel()));
			Logger.error(logTag, String.format(Logger.callerMethodName() + "(%d:%s)", cmd.getLevel(), cmd.getChannelName()));
			status.setLabel(cmd.getChannelName());
			// The label and the mapped state go to the panel first. Levels 0, 1 and 2 then also
			// update the track, album or artist, storing the name only for channel state 1 and an
			// empty string otherwise.
			status.setCount(mapStatusCode(cmd.getChannelState()));
			pushInfoItem(status);

			switch (cmd.getLevel()) {
			case 0:
				if (cmd.getChannelState() == 1) {
					pendingMetaData.setTrack(cmd.getChannelName());
				} else {
					pendingMetaData.setTrack("");
				}
				updateMetaData();
				break;
			case 1:
				if (cmd.getChannelState() == 1) {
					pendingMetaData.setAlbum(cmd.getChannelName());
				} else {
					pendingMetaData.setAlbum("");
				}
				updateMetaData();
				break;
			case 2:
				if (cmd.getChannelState() == 1) {
					pendingMetaData.setArtist(cmd.getChannelName());
				} else {
					pendingMetaData.setArtist("");
				}
				updateMetaData();
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 時間情報を受信する
	 * @param data
	 */
	public void onTrackInfo(IndexPair data) {
		if (data != null) {
			try {
				trackState.setTime(data.getStart(), data.getEnd());
				if (trackState != null) {
					pushTrackState(trackState);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onKeyAction(MenuKeyAction keyAction) {
        Logger.debug(logTag, "onClickKey");
        IntValue valuePojo = new IntValue();

        // The values 0 to 4 mirror the codes updateTunerKeys reads, so a key is sent back with the
        // code that enabled it. Volume keys go to the device interface, and the volume control
        // opens a dialog; these return without sending.
        switch (keyAction) {
            case KEY_PLAY_PAUSE:            // 再生/一時停止
                valuePojo.setValue(0);
                break;

            case KEY_ALBUM_UP:
                valuePojo.setValue(3);
                break;

            case KEY_ALBUM_DOWN:
                valuePojo.setValue(4);
                break;

            case KEY_AMS_PLUS:              // AMS+
                valuePojo.setValue(1);
                break;

            case KEY_AMS_MINUS:             // AMS-
                valuePojo.setValue(2);
                break;

            case KEY_VOLUME_DOWN:
                getController().getDeviceInterface().hasIndex(0);
                return;

            case KEY_VOLUME_UP:
                getController().getDeviceInterface().hasIndex(1);
                return;

            case KEY_VOLUME_CTRL:
                showDialog();
                return;

            case KEY_SUB_VOLUME_UP:
                getController().getDeviceInterface().containsIndex(1);
                return;

            case KEY_SUB_VOLUME_DOWN:
                getController().getDeviceInterface().containsIndex(0);
                return;

            default:
                return;
        }

        // 接続中で種別が10以外の場合のみ送信する
        if (usbService != null && 10 != deviceInfo.getType()) {
            usbService.setValueHolder(valuePojo);
        }
    }

    @Override
    public void onGestureAccepted(int type) {
        MenuKeyAction keycode = toKeyCode(type);
        onKeyAction(keycode);
    }

    /***
     * 再生状態をリセットする。
     */
	public void resetPlayback() {
		try {
			Logger.error(logTag, Logger.callerMethodName());
			advanceRequest();
			pushDeviceInfo();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public InfoItem[] buildControlSettings() {
		try {
			// Six slots are filled from commands 0, 2, 1, 4, 3 and 5 in that order. A slot stays
			// null when its command is absent, and the whole array becomes null on a
			// NullPointerException.
			InfoItem[] items = new InfoItem[6];
			DeviceCommand data = usbService.getCommand(0);
			if (data != null) {
				items[0] = new InfoItem();
				items[0].setType(mapCommandCode(data.getLevel()));
				items[0].setLabel(data.getChannelName());
				items[0].setCount(mapStatusCode(data.getChannelState()));
			}

			data = usbService.getCommand(2);
			if (data != null) {
				items[1] = new InfoItem();
				items[1].setType(mapCommandCode(data.getLevel()));
				items[1].setLabel(data.getChannelName());
				items[1].setCount(mapStatusCode(data.getChannelState()));
			}

			data = usbService.getCommand(1);
			if (data != null) {
				items[2] = new InfoItem();
				items[2].setType(mapCommandCode(data.getLevel()));
				items[2].setLabel(data.getChannelName());
				items[2].setCount(mapStatusCode(data.getChannelState()));
			}

			data = usbService.getCommand(4);
			if (data != null) {
				items[3] = new InfoItem();
				items[3].setType(mapCommandCode(data.getLevel()));
				items[3].setLabel(data.getChannelName());
				items[3].setCount(mapStatusCode(data.getChannelState()));
			}

			data = usbService.getCommand(3);
			if (data != null) {
				items[4] = new InfoItem();
				items[4].setType(mapCommandCode(data.getLevel()));
				items[4].setLabel(data.getChannelName());
				items[4].setCount(mapStatusCode(data.getChannelState()));
			}

			data = usbService.getCommand(5);
			if (data != null) {
				items[5] = new InfoItem();
				items[5].setType(mapCommandCode(data.getLevel()));
				items[5].setLabel(data.getChannelName());
				items[5].setCount(mapStatusCode(data.getChannelState()));
			}
			return items;
		} catch (NullPointerException e) {
			//ignore
		}
		return null;
	}

	/**
	 * Returns an empty TimeInfo when there is no service or position. Otherwise it also caches the
	 * position in trackInfo for restoreState.
	 */
	public TimeInfo buildTrackState() {
		if (usbService == null) {
			return new TimeInfo();
		}
		trackInfo = usbService.getPosition();
		if (trackInfo == null) {
			return new TimeInfo();
		}

		return new TimeInfo(trackInfo.getStart(), trackInfo.getEnd());
	}

	/***
	 * AlbumArt取得を開始する。
	 */
	public void startFetchingAlbumArt() {
		String[] metaData = getMetaDataFields();
		// When the preference is off, no download starts. Message 2 is sent instead, which clears
		// the image and marks the art as not ready.
		if (PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(o().getString(R.string.prefkey_chitchat_enabled), false)) {
			if (bitmapFetcher != null) {
				// A previous downloader is cancelled before a new one, tagged with the current
				// requestId, is started with track, artist and album.
				bitmapFetcher.cancelAll();
			}
			bitmapFetcher = new CoverArtDownloader(getAppContext(), handler);
			bitmapFetcher.setRequestId(requestId);
			bitmapFetcher.execute(metaData[0], metaData[1], metaData[2]);
			pushFlag(true);
		} else {
			handler.obtainMessage(2).sendToTarget();
		}
	}

	/**
	 * The order is track, artist, album; startFetchingAlbumArt passes the fields to the downloader
	 * in that order.
	 */
	public String[] getMetaDataFields() {
		String[] ret = new String[3];
		ret[0] = metaData.getTrack();
		ret[1] = metaData.getArtist();
		ret[2] = metaData.getAlbum();
		return ret;
	}


	@Override
	public InfoItem[] getItems() {
		infoItems = buildControlSettings();
		return infoItems;
	}

	@Override
	public TimeInfo getTimeInfo() {
		return trackState;
	}

	@Override
	public boolean shouldAcceptGesture(int type) {
		try {
			MenuKeyAction key = toKeyCode(type);
			// Gestures are accepted only for keys present in keyState; types without a key mapping
			// give null, which the set does not hold.
			if (keyState.contains(key)) {
				return true;
			}
		} catch (NullPointerException e) {
			// ignore
		}
		return false;
	}

	public MenuKeyAction toKeyCode(int type) {
		// Gesture types 1 to 5 and 7 have keys, and 6 or any other type returns null.
		switch (type) {
			case 1:
				// Play/Pause
				return MenuKeyAction.KEY_PLAY_PAUSE;

			case 2:
				// AMS Plus
				return MenuKeyAction.KEY_AMS_PLUS;

			case 3:
				// AMS Minus
				return MenuKeyAction.KEY_AMS_MINUS;

			case 4:
				// Album Plus
				return MenuKeyAction.KEY_ALBUM_UP;

			case 5:
				// Album Minus
				return MenuKeyAction.KEY_ALBUM_DOWN;

			case 7:
				// Volume
				return MenuKeyAction.KEY_VOLUME_CTRL;
		}
		return null;
	}

	@Override
	public void y() {
		super.y();

		Logger.debug(Logger.callerMethodName());

		// Cached state is replayed before active is set, and active must be true before
		// connectUsbService or it returns early.
		restoreState();

		active = true;

		// The request counter restarts at 0 each time.
		requestId = 0;

		e(true);

		connectUsbService();
	}

	@Override
	public void z() {
		Logger.debug(Logger.callerMethodName());

		hideGestureFragment();

		// Cancel any running album art fetch.
		if (bitmapFetcher != null) {
			// Running downloads are cancelled, and both services are cleared, so the next
			// onUsbStatus after y() reconnects.
			bitmapFetcher.cancelAll();
		}

		setGestureCallback((GestureFragment.GestureCallback) null);

		active = false;

		usbService = null;
		appService = null;

		super.z();
	}
}
