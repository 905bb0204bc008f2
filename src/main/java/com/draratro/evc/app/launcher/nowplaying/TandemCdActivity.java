/*
 * Shows now-playing data for a CD source on a PlayerFragment screen: it reads a snapshot from a
 * MenuController, then keeps the screen current through cdListener, whose callbacks update the
 * state code, info items, allowed keys and play time. Track, album and artist text gathered in
 * trackInfo is compared with displayedTrack in recycleAlbumBitmap(), which reuses a cached bitmap
 * or starts a CoverArtDownloader whose results return through artHandler, matched by requestId.
 * y() must run before onConnect() does any work, because showStopped() returns while isActive is
 * false; z() undoes the connection through showIdle(). Gestures and key presses both resolve to
 * KeyAction values, and a gesture is accepted only if its action is in the key list.
 */
package com.draratro.evc.app.launcher.nowplaying;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.draratro.evc.app.launcher.ChannelSummary;
import com.draratro.evc.app.launcher.CdStatusEvent;
import com.draratro.evc.app.launcher.CoverArtDownloader;
import com.draratro.evc.app.launcher.GestureFragment.GestureCallback;
import com.draratro.evc.app.launcher.IndexArray;
import com.draratro.evc.app.launcher.IntervalSetting;
import com.draratro.evc.app.launcher.BaseLauncherFragment.KeyAction;
import com.draratro.evc.app.launcher.BaseLauncherFragment.KeyActionList;
import com.draratro.evc.app.launcher.BaseLauncherFragment.ServiceConnector;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.MenuController;
import com.draratro.evc.app.launcher.MetaData;
import com.draratro.evc.app.launcher.ModelEventHandler;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.StateInfo;
import com.draratro.evc.app.launcher.StatusPacket;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.Logger;

public class TandemCdActivity extends PlayerFragment implements
								   GestureCallback,ServiceConnector {
	private String logTag2 = toString();
	LauncherListener appService = null; 
	MenuController cdService = null;
	public CoverArtDownloader artLoader = null;
	public MetaData displayedTrack = null;
	public MetaData trackInfo = null;
	/**
	 * Last status read by registerHandler(); showSelectedInfo() replays its position and duration
	 * when the screen is shown again.
	 */
	private CdStatusEvent cdStatus;
	private boolean isActive = false;
	/**
	 * Raised by clearInfoText() on each track change and reset to 0 in y(); passed to each
	 * CoverArtDownloader, and artHandler applies only a bitmap found under the current value.
	 */
	private int requestId;
	/**
	 * Items read in showStopped(), kept so showSelectedInfo() can redraw them without asking the
	 * controller.
	 */
	private PlayerFragment.InfoItem trackItems[];
	PlayerFragment.State playInfo;
	/**
	 * Each callback catches NullPointerException and only prints it, so a missing object in any
	 * callback is not thrown back to the caller.
	 */
	ModelEventHandler cdListener = new ModelEventHandler() {
		@Override
		public void process() {
			try {
				Logger.error(logTag2, "OnNotifyTrackChange().");
				clearInfoText();
				isBookSource();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void process(StateInfo cdState) {
			try {
				playInfo.setCode(mapCode(cdState.getCode()));
				setState(playInfo);
				// isBookSource() may force the code to 9 when the selected shortcut is hidden, so
				// the switch reads the code again rather than the mapped value; codes 0 and 6
				// re-check the art, while 8 and 9 (including that forced 9) clear the track text.
				isBookSource();
				switch (playInfo.getCode()) {
				case 0:
				case 6:
					recycleAlbumBitmap();
					break;
				case 8:
				case 9:
					clearInfoText();
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void process(IndexArray tandemCDKeyInfo) {
			try {
				Logger.error(logTag2, "OnNotifyKeyInfo().");
				TandemCdActivity.this.updateKeyInfo(tandemCDKeyInfo);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void process(ChannelSummary contentChannelInfo) {
			try {
				InfoItem item;
				item = new InfoItem();
				item.setType(mapContentType(contentChannelInfo.getPriority()));
				Logger.error(logTag2, String.format(
						"OnNotifyContentName(%s)",
						contentChannelInfo.getName()));
				item.setText(contentChannelInfo.getName());
				item.setIndex(mapStatus(contentChannelInfo.getStatus()));
				setInfoItem(item);
				
				// A field is kept only for status 1. Any other status empties it so a stale
				// value cannot satisfy recycleAlbumBitmap().
				switch (contentChannelInfo.getPriority()) {
				case 0:
					if(contentChannelInfo.getStatus() == 1){
						trackInfo.setTrack(contentChannelInfo.getName());
					}else{
						trackInfo.setTrack("");
					}
					break;
				case 1:
					if(contentChannelInfo.getStatus() == 1){
						trackInfo.setAlbum(contentChannelInfo.getName());
					}else{
						trackInfo.setAlbum("");
					}
					break;
				case 2:
					if(contentChannelInfo.getStatus() == 1){
						trackInfo.setArtist(contentChannelInfo.getName());
					}else{
						trackInfo.setArtist("");
					}
					break;
				}
				// Runs after every field update, but does nothing until hasTrack, hasAlbum and
				// hasArtist all hold.
				recycleAlbumBitmap();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void process(CdStatusEvent cdEvent) {
			try {
				// Position and duration go to the TimeInfo overload of onKeyAction, not to the
				// command path.
				TimeInfo timeInfo = new TimeInfo(cdEvent.getPosition(), cdEvent.getDuration());
				onKeyAction(timeInfo);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Replaces the allowed key list with the actions named by indexes 0–4, in the order received,
	 * skipping other indexes; a null argument, state or index array leaves the old list in place.
	 * Each index equals the value onKeyAction sends for that action, e.g. index 3 lists
	 * KEY_ALBUM_UP, which sends interval 3. dismissGesture() runs after each update.
	 */
	private void updateKeyInfo(IndexArray tandemCDKeyInfo){
		if (tandemCDKeyInfo == null) {
			Logger.warn(logTag2, "updateKeyInfo() CTandemCDKeyInfo is Null data.");
			return;
		}
		
		if (playInfo == null) {
			Logger.warn(logTag2, "updateKeyInfo() CdPlayInfo is Null data.");
			return;
		}
		
		KeyActionList info = playInfo.getInfo();
		int[] keyInfo = tandemCDKeyInfo.getIndexes();
		if (keyInfo == null) {
			Logger.warn(logTag2, "updateKeyInfo() KeyInfo List is Null data.");
			return;
		}
		info.clear();
		
		for(int keyinfo : keyInfo){
			switch (keyinfo) {
			case 0:
				info.add(KeyAction.KEY_PLAY_PAUSE);
				break;
			case 1:
				info.add(KeyAction.KEY_AMS_PLUS);
				break;
			case 2:
				info.add(KeyAction.KEY_AMS_MINUS);
				break;
			case 3:
				info.add(KeyAction.KEY_ALBUM_UP);
				break;
			case 4:
				info.add(KeyAction.KEY_ALBUM_DOWN);
				break;
			default:
				break;
			}
		}
		playInfo.setInfo(info);
		dismissGesture();
	}

	/**
	 * Redraws from cached values only: playInfo, trackItems from the last showStopped() and
	 * cdStatus from the last registerHandler(). Items with index 2 fill trackInfo, as in
	 * showStopped().
	 */
	private void showSelectedInfo() {
		setState(playInfo);
		isBookSource();
		updateBackground();
		isBookSource();
		if (null != trackItems) {
			for (InfoItem item : trackItems) {
				setInfoItem(item);
				switch (item.getType()) {
				case 0:
					if (item.getIndex() == 2) {
						trackInfo.setTrack(item.getText());
					}
					break;
				case 1:
					if (item.getIndex() == 2) {
						trackInfo.setAlbum(item.getText());
					}
					break;
				case 2:
					if (item.getIndex() == 2) {
						trackInfo.setArtist(item.getText());
					}
					break;
				}
			}
		}
		recycleAlbumBitmap();
		if (null != cdStatus) {
			onKeyAction(new TimeInfo(cdStatus.getPosition(), cdStatus.getDuration()));
		}
	}
	
	/**
	 * Runs on onConnect(), but does nothing unless y() has set isActive, and stops early without a
	 * MenuController. It registers cdListener, then pulls the current state, the three info items,
	 * the time and the key list, and sets up gestures and the header title from the selected
	 * shortcut.
	 */
	private void showStopped() {
		if (!isActive) {
			Logger.error(logTag2, "handleMessage() TandemCdActivity is InActive.");
			return;
		}
		
		cdService = getController().getMenuController();
		if (cdService == null) {
			Logger.error(logTag2, "handleMessage() mCdService is Null");
			return;
		}
		
		appService = getController().getLauncherListener();
		if (appService == null) {
			Logger.error(logTag2, "handleMessage() mApplicationService is Null");
		}
		
		cdService.addListener(cdListener);

		StateInfo cdState = cdService.getPrimary();
		playInfo.setCode(mapCode(cdState.getCode()));
		setState(playInfo);
		isBookSource();
		
		trackItems = isServiceConnector();
		for (InfoItem item : trackItems) {
			setInfoItem(item);
			switch (item.getType()) {
			case 0:
				if (item.getIndex() == 2) {
					trackInfo.setTrack(item.getText());
				}
				break;
			case 1:
				if (item.getIndex() == 2) {
					trackInfo.setAlbum(item.getText());
				}
				break;
			case 2:
				if (item.getIndex() == 2) {
					trackInfo.setArtist(item.getText());
				}
				break;
			}
		}
		recycleAlbumBitmap();
		
		// Also stores cdStatus for later use by showSelectedInfo().
		TimeInfo cdStatus = registerHandler();
		onKeyAction(cdStatus);
		
		IndexArray keyInfo = cdService.getTertiary();
		updateKeyInfo(keyInfo);
		
		Shortcut selectedApp = appService.getSelected();
		// Any NullPointerException in this block silently skips the rest of the gesture and header
		// setup.
		try {
			if (selectedApp.isEnabled()) {
				if (selectedApp.isVisible()) {
					showGesture(2131230746, 2131165272);
				}else{
					showGestureFragment(2131230746, 2131165272,false,true);
				}
				setGestureCallback((GestureCallback) this);
			}
			
			int titleResId = (selectedApp.getMode() == 2) ? R.string.car_mode_default
					: R.string.car_mode_wide;
			View view = ((ActionBarFragmentActivity) n())
					.getSupportActionBar().getCustomView();
			TextView name = (TextView) view.findViewById(R.id.header_name);
			name.setText(titleResId);
			
		} catch (NullPointerException e) {}
	}
	
	/**
	 * Undoes showStopped(): cancels downloads, clears isActive so a later onConnect() does nothing
	 * until y() runs again, unregisters cdListener and drops the controller references.
	 */
	private void showIdle() {
		if (null != artLoader) {
			artLoader.cancelAll();
		}
		
		isActive = false;
		if (cdService != null) {
			cdService.removeListener(cdListener);
		}
		
		cdService = null;
		appService = null;
		hideGestureFragment();
		setGestureCallback((GestureCallback) null);
	}
	
	private void clearInfoText() {
		// artHandler looks up only the new id, so a result stored under the previous one is not
		// shown.
		requestId++;
		trackInfo.reset();
		setAlbumArt(null);
	}
	
	/**
	 * Acts only when trackInfo has track, album and artist. If it equals displayedTrack, a ready
	 * bitmap is reused, otherwise art is fetched again; if it differs, the old displayedTrack is
	 * recycled and replaced with trackInfo.copy() before fetching.
	 */
	private void recycleAlbumBitmap() {
		if (trackInfo.hasTrack() && trackInfo.hasAlbum() && trackInfo.hasArtist()) {
			if (null != displayedTrack) {
				if (displayedTrack.equals(trackInfo)) {
					if (displayedTrack.isArtReady()) {
						setAlbumArt(displayedTrack.getArtBitmap());
					}else{
					connectService();
					}
				} else {
					displayedTrack.recycle();
					displayedTrack = trackInfo.copy();
					connectService();
				}
			} else {
					displayedTrack = trackInfo.copy();
					connectService();
			}
		}
	}
	/**
	 * What 1 applies the bitmap stored under the current requestId, if any; 0 and 15 clear the
	 * shown and cached art; 2, posted by connectService() when the preference is off, also marks
	 * the art not ready, so the next recycleAlbumBitmap() for the same track calls
	 * connectService() again.
	 */
	private final Handler artHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle arts = (Bundle) msg.obj;
				Bitmap art = (Bitmap) arts.get(String.valueOf(requestId));
				if (null != art) {
					setAlbumArt(art);
					displayedTrack.setArtBitmap(art);
				}
			}else if (msg.what == 15) {
				setAlbumArt(null);
				displayedTrack.setArtBitmap(null);
			}else if (msg.what == 0) {
				setAlbumArt(null);
				displayedTrack.setArtBitmap(null);
			}else if (msg.what == 2) {
				setAlbumArt(null);
				displayedTrack.setArtBitmap(null);
				displayedTrack.setArtReady(false);
			}else{
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Passes 0–3 through unchanged; any other value becomes 127.
	 */
	private int mapContentType(int type) {
		switch (type) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		}
		return 127;
	}

	/**
	 * Maps the reported status onto InfoItem indexes: 0->1, 1->2, 2->0, anything else 127. So
	 * status 1 (text set in process(ChannelSummary)) matches index 2 (text set in
	 * showStopped/showSelectedInfo).
	 */
	private int mapStatus(int type) {
		switch (type) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 0;
		}
		return 127;
	}

	/**
	 * Passes 0–9 through; anything else becomes 255, for which onKeyAction sends no command.
	 */
	private int mapCode(int type) {
		switch (type) {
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
			return 6;
		case 7:
			return 7;
		case 8:
			return 8;
		case 9:
			return 9;
		}
		return 255;
	}

	/**
	 * Both MetaData objects are recycled only when n() is finishing, before the superclass call.
	 */
	@Override
	public void A() {
		if (n().isFinishing()) {
			if (displayedTrack != null) {
				displayedTrack.recycle();
			}
			if (trackInfo != null) {
				trackInfo.recycle();
			}
			
		}
		super.A();
		Logger.debug(logTag2, "onDestroy()");
	}

	
	@Override
	public void onConnect() {
		showStopped();
	}
	
	/**
	 * Creates trackInfo and playInfo, which the listener callbacks and show methods dereference.
	 */
	@Override
	public void a(Bundle savedInstanceState) {
		String logTag = toString();
		super.a(savedInstanceState);
		
		trackInfo = new MetaData();
		playInfo = new PlayerFragment.State();
		Logger.debug(logTag, "onCreate()");
	}
	
	/**
	 * Transport keys build an IntervalSetting with values 0–4 and send it only when connected and
	 * the state code is not 255; volume keys go straight to the device interface and the
	 * volume-control key opens a dialog, each returning without that check. A value not listed
	 * reaches the send step with no interval set.
	 */
	@Override
	public void onKeyAction(KeyAction action) {
		Logger.debug("onClickKey", "TandemCDActivity");
		IntervalSetting mIntervalSet = new IntervalSetting();
		switch (action) {

		case KEY_PLAY_PAUSE:
			mIntervalSet.setInterval(0);
			break;
		case KEY_AMS_MINUS:
			mIntervalSet.setInterval(2);
			break;
		case KEY_AMS_PLUS:
			mIntervalSet.setInterval(1);
			break;
		case KEY_ALBUM_DOWN:
			mIntervalSet.setInterval(4);
			break;
		case KEY_ALBUM_UP:
			mIntervalSet.setInterval(3);
			break;
		case KEY_VOLUME_DOWN:
			getController().getDeviceInterface().hasIndex(0);
			return;
		case KEY_VOLUME_UP:
			getController().getDeviceInterface().hasIndex(1);
			return;
		case KEY_SUB_VOLUME_UP:
			getController().getDeviceInterface().containsIndex(1);
			return;
		case KEY_SUB_VOLUME_DOWN:
			getController().getDeviceInterface().containsIndex(0);
			return;
		case KEY_VOLUME_CTRL:
			showDialog();
			return;

		}

		if (cdService != null && 255 != playInfo.getCode()){
			cdService.setHandler(mIntervalSet);

		}
	} 

	@Override
	public void onGestureAccepted(int direction) {
		onKeyAction(applyMode(direction));
	}

	/**
	 * Forces code 9 when the selected shortcut is not visible; if appService is null the code
	 * stays as is. The superclass method runs in every case.
	 */
	@Override
	public void isBookSource() {
		try {
			Shortcut selectedApp = appService.getSelected();
			if (!selectedApp.isVisible()) {
				playInfo.setCode(9);
			}
		} catch (NullPointerException e) {
		}
		super.isBookSource();
	}

	@Override
	public PlayerFragment.State getServiceConnector() {
		return playInfo;
	}

	/**
	 * Without a controller, falls back to the superclass. Otherwise fills three slots from entries
	 * 1, 2 and 0 in that order; a slot stays null when its entry is null.
	 */
	@Override
	public PlayerFragment.InfoItem[] isServiceConnector() {
		if (cdService == null)
			return super.isServiceConnector();

		InfoItem trackItems[] = new InfoItem[3];

		ChannelSummary cdState = cdService.getEntry(1);
		if (cdState != null) {
			trackItems[0] = new InfoItem();
			trackItems[0].setType(mapContentType(cdState.getPriority()));
			trackItems[0].setText(cdState.getName());
			trackItems[0].setIndex(mapStatus(cdState.getStatus()));
		}

		cdState = cdService.getEntry(2);
		if (cdState != null) {
			trackItems[1] = new InfoItem();
			trackItems[1].setType(mapContentType(cdState.getPriority()));
			trackItems[1].setText(cdState.getName());
			trackItems[1].setIndex(mapStatus(cdState.getStatus()));
		}

		cdState = cdService.getEntry(0);
		if (cdState != null) {
			trackItems[2] = new InfoItem();
			trackItems[2].setType(mapContentType(cdState.getPriority()));
			trackItems[2].setText(cdState.getName());
			trackItems[2].setIndex(mapStatus(cdState.getStatus()));
		}

		return trackItems;
	}

	@Override
	public PlayerFragment.TimeInfo registerHandler() {
		// Stores the secondary status in cdStatus as a side effect. Without a controller cdStatus
		// is left unchanged; with a null status it becomes null; both return the superclass value.
		if (cdService == null)
			return super.registerHandler();

		cdStatus = cdService.getSecondary();
		if (cdStatus == null) {
			return super.registerHandler();
		}
		return new TimeInfo(cdStatus.getPosition(), cdStatus.getDuration());
	}
	
	/**
	 * Needs displayedTrack set. With the cover-art preference on (default off), any running
	 * download is cancelled and a new one started with title, artist, album and the current
	 * requestId, reporting to artHandler.
	 */
	public void connectService() {
        String[] entry = getCoverArtQuery();
        boolean shouldFetch = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getBoolean(o().getString(R.string.preference_key_coverart), false);
        
        if (shouldFetch) {
    		if (null != artLoader) {
    			artLoader.cancelAll();
    		}
    		artLoader = new CoverArtDownloader(getAppContext(), artHandler);
    		artLoader.setRequestId(requestId);
    		artLoader.execute(entry[0], entry[1], entry[2]);
        	setLoading(0);
        }else{
        	artHandler.obtainMessage(2).sendToTarget();
        }
	}
	
	/**
	 * Order is title, artist, album, which connectService() passes by position to execute().
	 */
	public String[] getCoverArtQuery() {
        String title = displayedTrack.getTrack();
        String artist = displayedTrack.getArtist();
        String album = displayedTrack.getAlbum();
        
        return new String[] {title,artist,album};
	}
	
	/**
	 * Builds a StatusPacket for the shortcut of type 3, with its main-item index as code, type 4,
	 * flag true and its label, and hands it to appService.removeView().
	 */
	@Override
	public void onDisconnect() {
		LauncherManager instance = LauncherManager
				.getInstance(getAppContext());
		ShortcutInfo shortcut = instance.getItemByType(3);
		StatusPacket status = new StatusPacket();
		status.setCode(instance.indexOfMainItem(shortcut));
		status.setType(4);
		status.setFlag(true);
		status.setText(shortcut.getLabel());
		appService.removeView(status);
	}
	
	@Override
	public boolean shouldAcceptGesture(int direction) {
		if (playInfo == null) {
			return false;
		}
		KeyActionList info = playInfo.getInfo();
		KeyAction action = applyMode(direction);

		return info.contains(action);
	}
	
	/**
	 * Directions 1–5 and 7 map to actions; any other direction gives null.
	 */
	public KeyAction applyMode(int direction) {
		KeyAction mode = null;
		switch (direction) {
		case 1:
			mode = KeyAction.KEY_PLAY_PAUSE;
			break;
		case 2:
			mode = KeyAction.KEY_AMS_PLUS;
			break;
		case 3:
			mode = KeyAction.KEY_AMS_MINUS;
			break;
		case 4:
			mode = KeyAction.KEY_ALBUM_UP;
			break;
		case 5:
			mode = KeyAction.KEY_ALBUM_DOWN;
			break;
		case 7:
			mode = KeyAction.KEY_VOLUME_CTRL;
			break;
		}
		return mode;
	}
	
	
	/**
	 * Redraws cached data first, then sets isActive so a following onConnect() can run
	 * showStopped(), and restarts requestId at 0.
	 */
	@Override
	public void y() {
			super.y();
			showSelectedInfo();
			isActive = true;
			requestId = 0;
	}

	@Override
	public void z() {
			showIdle();
			super.z();
	}	
}
