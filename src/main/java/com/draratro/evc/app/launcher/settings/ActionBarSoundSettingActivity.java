/*
 * Shows sound settings as fragment tabs and remembers the device's latest equalizer and
 * listening-position values. Once the service is ready, addTabs creates up to three tabs, each
 * gated by a media-manager flag, then the saved tab is reselected and the two listeners are
 * registered; onPause removes them. The restoreState flag decides whether the next ModeMessage2
 * result is copied into the value holders: tab changes and non-rotation pauses or saves set it,
 * and processing a result clears it. The holders survive recreation through the instance-state
 * Bundle. The activity finishes on disconnect, on an on/off state of 0 or on mode 1.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.DeviceInterface;
import com.draratro.evc.app.launcher.ItemEventHandler;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.ModeMessage;
import com.draratro.evc.app.launcher.ModeMessage2;
import com.draratro.evc.app.launcher.OnOffMessage;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.TandemBaseActivity;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.util.BitmapScaler;
import com.draratro.evc.app.launcher.util.GlobalLayoutHelper;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActionBarSoundSettingActivity extends TandemBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {
	private final String logTag = getClass().getSimpleName();
	private TabHost tabHost = null;
	private TabManager tabManager = null;
	private ImageView backgroundImage = null;
	private Bitmap backgroundBitmap = null;
	/**
	 * When true, the next ModeMessage2 result is copied into equalizerSettings or
	 * listeningPositionSettings, depending on the current tab.
	 */
	private boolean restoreState = true;

	/**
	 * Tag of the tab to reselect after the service binds; onResume and onRestoreInstanceState fall
	 * back to "eq".
	 */
	private String savedTabTag;

	private EqualizerSettings equalizerSettings = null;
	private ListeningPositionSettings listeningPositionSettings = null;

	private void addTabs() {
		// Tabs are added only while the host has no current tab, so a later onServiceReady does
		// not add duplicates.
		if ( TextUtils.isEmpty(tabHost.getCurrentTabTag()) ) {
			if (getService().getMediaManager().isPaused() ) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("eq").setIndicator(getString(R.string.equalizer_tab));
				View tabView = getLayoutInflater().inflate(R.layout.tab_indicator, null);
				ImageView titleImage = (ImageView)tabView.findViewById(android.R.id.icon);
				TextView title = (TextView)tabView.findViewById(android.R.id.title);

				title.setText(getString(R.string.equalizer_tab));

				// The inflated view replaces the plain text indicator set when the spec was
				// created.
				tabSpec.setIndicator(tabView);
				tabManager.addTab(tabSpec, EqualizerFragment.class, null);
			}

			if (getService().getMediaManager().isEnabled()) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("fad_bal").setIndicator(getString(R.string.balance_fader_tab));
				View tabView = getLayoutInflater().inflate(R.layout.tab_indicator, null);
				ImageView titleImage = (ImageView)tabView.findViewById(android.R.id.icon);
				TextView title = (TextView)tabView.findViewById(android.R.id.title);

				title.setText(getString(R.string.balance_fader_tab));

				tabSpec.setIndicator(tabView);
				tabManager.addTab(tabSpec, BalanceFaderFragment.class, null);
			}

			if (getService().getMediaManager().isSelected() ) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec("listening_position").setIndicator(getString(R.string.sound_settings));
				View tabView = getLayoutInflater().inflate(R.layout.tab_indicator, null);
				ImageView titleImage = (ImageView)tabView.findViewById(android.R.id.icon);
				TextView title = (TextView)tabView.findViewById(android.R.id.title);

				title.setText(getString(R.string.sound_settings));

				tabSpec.setIndicator(tabView);
				tabManager.addTab(tabSpec, SoundSettingFragment.class, null);
			}
		}
	}

	@Override
	public void onServiceReady(TandemService appService) {
		post(new Runnable() {
			@Override
			public void run() {
				// 一度すべてのフラグメントを外してから保存したタブを再表示する
				try {
					// Every fragment reference is dropped first, so the selection below starts
					// from a clean TabManager state.
					tabManager.detachAll();

					// Selecting the tab that is already current does not notify the change
					// listener, so onTabChanged is called directly in that case.
					if (TextUtils.equals(tabHost.getCurrentTabTag(), savedTabTag)) {
						tabManager.onTabChanged(savedTabTag);
					} else {
						tabHost.setCurrentTabByTag(savedTabTag);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});

		addTabs();

		// Each missing piece ends setup early, leaving the listeners after it unregistered.
		TandemService appService2 = getService();
		if ( appService2 == null ) {
			return;
		}
		LauncherListener deviceManager = appService2.getDeviceManager();
		if (deviceManager == null ) {
			return;
		}

		// イベントハンドラを登録
		deviceManager.setHandler(sourceListener);
		// Reports this screen as foreground; onPause switches it to the background status.
		deviceManager.setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_SOUND_SETTING_FOREGROUND);

		DeviceInterface mediaManager = appService2.getMediaManager();
		if ( mediaManager == null ) {
			return;
		}
		mediaManager.addEntry(stateListener);
	}

	@Override
	public void onDeviceConnected(Shortcut shortcut) {
		// do nothing
	}

	@Override
	public void onDisconnected() {
		finish();
	}

	@Override
	public void onConnectError() {
		// do nothing
	}

	/**
	 * 保存済みのイコライザー初期値。未設定なら null
	 */
	protected EqualizerSettings getEqualizerSettings() {
		// Returns the holder only when a preset has been stored and at least one step exists. A
		// fresh holder, with preset -1 and no steps, returns null.
		return (equalizerSettings.getPreset() != -1
				&& equalizerSettings.getSteps().size() != 0) ?
				equalizerSettings : null;

	}

	/**
	 * 保存済みのリスニングポジション初期値。未設定の値があれば null
	 */
	protected ListeningPositionSettings getListeningPositionSettings() {
		// Null as soon as any of the six values is still the -1 sentinel. Values restored from a
		// Bundle default to 0, so they count as set.
		return (listeningPositionSettings.getTaPreset() == -1
				|| listeningPositionSettings.getSubPreset() == -1
				|| listeningPositionSettings.getFrontLeftStep() == -1
				|| listeningPositionSettings.getFrontRightStep() == -1
				|| listeningPositionSettings.getRearLeftStep() == -1
				|| listeningPositionSettings.getRearRightStep() == -1) ? null
				: listeningPositionSettings;
	}




	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sound_settings);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before any tab is added.
		tabHost.setup();

		tabManager = new TabManager(this, tabHost, R.id.realtabcontent);

		backgroundImage = (ImageView)findViewById(R.id.sound_settings_background);

		// Created here because onRestoreInstanceState runs after onCreate and fills these holders
		// in place.
		equalizerSettings = new EqualizerSettings();
		listeningPositionSettings = new ListeningPositionSettings();
	}

	@Override
	protected void onDestroy() {
		// Each release is guarded on its own so that a missing view or bitmap does not skip the
		// rest or super.onDestroy.
		try {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		} catch (NullPointerException npe) {
			;
		}
		try {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		} catch (NullPointerException npe) {
			;
		}

		super.onDestroy();
	}

	@Override
	public void onGlobalLayout() {
		// The bitmap is decoded once, at the first layout that has a view; later layout passes see
		// it non-null and do nothing.
		if (backgroundImage != null && backgroundBitmap == null) {
			backgroundBitmap = BitmapScaler.decodeScaledBitmap(getApplicationContext(),
					backgroundImage, R.drawable.background_default);

			backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			backgroundImage.setImageBitmap(backgroundBitmap);
		}
	}

	@Override
	protected void onPause() {
		savedTabTag = tabHost.getCurrentTabTag();

		try {
			// Only the orientation and keyboard-hidden bits are kept. A pure rotation gives
			// CONFIG_ORIENTATION and sets restoreState false. Both bits together, or neither bit
			// (0), fall into the first branch and set it true.
			int change = getChangingConfigurations()
					& (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN);
			if (change != ActivityInfo.CONFIG_ORIENTATION && change != ActivityInfo.CONFIG_KEYBOARD_HIDDEN) {
				restoreState = true;
				if ( getService().getDeviceManager() != null ) {
					getService().getDeviceManager().setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_SOUND_SETTING_BACKGROUND);
				}
			} else {
				// 画面回転・キーボード表示のときは復帰
				restoreState = false;
			}
			// Listeners are removed on every pause; a missing service or manager throws a
			// NullPointerException, which the catch below absorbs.
			getService().getDeviceManager().removeHandler(sourceListener);
			getService().getMediaManager().removeEntry(stateListener);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			// Pairs with the registration in onResume, so layout callbacks stop while the activity
			// is paused.
			GlobalLayoutHelper.removeOnGlobalLayoutListener(backgroundImage.getViewTreeObserver(), this);
		} catch (NullPointerException npe) {
			;
		}
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A Bundle without a tab tag reselects "eq".
		savedTabTag = savedInstanceState.getString("tabtag");
		if (savedTabTag == null) {
			savedTabTag = "eq";
		}
		try {
			// A missing key gives preset 0.
			equalizerSettings.setPreset(savedInstanceState.getInt("INITIAL_EQ_PRESET"));
			ArrayList<Integer> steps = equalizerSettings.getSteps();
			steps.clear();
			ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("INITIAL_STEP_LIST");
			// When the list key is absent, addAll throws, and the catch then skips the
			// listening-position values and the restore flag as well.
			steps.addAll(list);

			// Missing keys default to 0, not to the -1 unset sentinel.
			listeningPositionSettings.setTaPreset(savedInstanceState.getInt("INITIAL_TA_PRESET", 0));
			listeningPositionSettings.setSubPreset(savedInstanceState.getInt("INITIAL_SUB_PRESET", 0));
			listeningPositionSettings.setFrontLeftStep(savedInstanceState.getInt("INITIAL_FL_STEP", 0));
			listeningPositionSettings.setFrontRightStep(savedInstanceState.getInt("INITIAL_FR_STEP", 0));
			listeningPositionSettings.setRearLeftStep(savedInstanceState.getInt("INITIAL_RL_STEP", 0));
			listeningPositionSettings.setRearRightStep(savedInstanceState.getInt("INITIAL_RR_STEP", 0));

			restoreState = savedInstanceState.getBoolean("INITIAL_RESTORE_FLAG", true);

		} catch (NullPointerException npe) {
			;
		}

	}



	@Override
	protected void onResume() {
		super.onResume();

		// Covers a fresh start in which onRestoreInstanceState never ran.
		if (savedTabTag == null) {
			savedTabTag = "eq";
		}

		// Registered on every resume because onPause removes it.
		backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tabHost != null) {
			String tabTag = tabHost.getCurrentTabTag();
			if (tabTag != null) {
				outState.putString("tabtag", tabTag);
			}
		}

		try {
			outState.putInt("INITIAL_EQ_PRESET", equalizerSettings.getPreset());
			outState.putIntegerArrayList("INITIAL_STEP_LIST", equalizerSettings.getSteps());

			// The holder's private fields are read directly; inner-class members are visible to
			// the enclosing class.
			outState.putInt("INITIAL_TA_PRESET", listeningPositionSettings.taPreset);
			outState.putInt("INITIAL_SUB_PRESET", listeningPositionSettings.subPreset);
			outState.putInt("INITIAL_FL_STEP", listeningPositionSettings.frontLeftStep);
			outState.putInt("INITIAL_FR_STEP", listeningPositionSettings.frontRightStep);
			outState.putInt("INITIAL_RL_STEP",listeningPositionSettings.rearLeftStep);
			outState.putInt("INITIAL_RR_STEP", listeningPositionSettings.rearRightStep);

			// Same bit test as in onPause: only a pure rotation or a pure keyboard change stores
			// false.
			int changes = getChangingConfigurations()
					& (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN);
			if (changes != ActivityInfo.CONFIG_ORIENTATION && changes != ActivityInfo.CONFIG_KEYBOARD_HIDDEN) {
				restoreState = true;
			} else {
				// 画面回転・キーボード表示のときは復帰
				restoreState = false;
			}

			outState.putBoolean("INITIAL_RESTORE_FLAG", restoreState);
		} catch (NullPointerException npe) {
			;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Captures at most one result per restoreState cycle. If the result type does not fit the
	 * current tab, the ClassCastException skips the flag reset, so a later result gets another
	 * chance.
	 */
	private ItemEventHandler stateListener = new ItemEventHandler() {
		@Override
		public void process(ModeMessage2 arg0) {
			try {

				String tabTag = tabHost.getCurrentTabTag();

				if (restoreState) {
					if (tabTag == "eq") {
						//ソースのグライフィック均等化値を取得
						ModeMessage2.ListResult result = (ModeMessage2.ListResult) arg0.getResult();

						// The list kind becomes the preset and each item's value becomes a step,
						// in order. For example, items with values 2, 0, 5 give steps [2, 0, 5].
						equalizerSettings.setPreset(result.getKind());

						int size = result.getItems().size();

						ArrayList<Integer> steps = new ArrayList<Integer>();
						for ( int i=0; i<size; i++ ) {
							ModeMessage2.ListResult.ListItem item = (ModeMessage2.ListResult.ListItem) result.getItems().get(i);
							steps.add(item.getValue());
						}
						equalizerSettings.setSteps(steps);
					} else if (tabTag == "listening_position") {
						// サウンドポジション値を取得
						ModeMessage2.SixValueResult result = (ModeMessage2.SixValueResult)arg0.getResult();

						// Mapping: mode to TA preset, level to sub preset, first and second values
						// to front left and right, third and fourth values to rear left and right.
						listeningPositionSettings.setTaPreset(result.getMode());
						listeningPositionSettings.setSubPreset(result.getLevel());

						listeningPositionSettings.setFrontLeftStep(result.getFirstValue());
						listeningPositionSettings.setFrontRightStep(result.getSecondValue());

						listeningPositionSettings.setRearRightStep(result.getFourthValue());
						listeningPositionSettings.setRearLeftStep(result.getThirdValue());

					}
					// Cleared even when the current tab matched neither branch, for example the
					// balance and fader tab.
					restoreState = false;
				}
			} catch ( ClassCastException cce ) {
				// 想定外の結果型は無視する
			}

		}
	};

	/**
	 * The Intent is handed to launchInterrupt. The activity closes when the on/off state is 0 or
	 * the mode is 1, and ignores every other value.
	 */
	AppEventHandler sourceListener = new AppEventHandler() {

		@Override
		public void process(Intent arg0) {
			Logger.debug(logTag, "OnChangeSource");
			launchInterrupt(arg0);
		}

		@Override
		public void process(OnOffMessage arg0) {
			try {
				int state = arg0.getEnabledState();
				switch (state) {
				case 0:
					finish();
					break;
				default:
					break;
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}

		@Override
		public void process(ModeMessage arg0) {
			try {
				int mode = arg0.getMode();
				switch (mode) {
				case 1:
					finish();
					break;
				default:
					break;
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}

	};

	/**
	 * Associates fragments with the tabs in a tab host. Each tab shows an
	 * empty dummy view as its content, and whenever the selected tab changes
	 * the matching fragment is attached to a separate container.
	 */
	public class TabManager implements TabHost.OnTabChangeListener {
		private final android.support.v4.a.i activity;
		private final TabHost tabHost;
		private final int containerId;
		/**
		 * Keyed by tab tag; adding a second tab with the same tag replaces the first entry.
		 */
		private final HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
		/**
		 * Null until the first tab change and after detachAll, so the next onTabChanged always
		 * counts as a change.
		 */
		TabInfo currentTab;

		final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private android.support.v4.a.h fragment;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context context;

			public DummyTabFactory(Context _context) {
				context = _context;
			}

			@Override
			public View createTabContent(String tag) {
				// A zero-size placeholder, because the visible content is shown in the container
				// given by containerId.
				View view = new View(context);
				view.setMinimumWidth(0);
				view.setMinimumHeight(0);
				return view;
			}
		}

		public TabManager(android.support.v4.a.i _activity, TabHost _tabHost, int _containerId) {
			activity = _activity;
			tabHost = _tabHost;
			containerId = _containerId;
			// Every tab switch, including those from setCurrentTabByTag, goes through
			// onTabChanged.
			tabHost.setOnTabChangedListener(this);
		}

		public void detachAll() {
			// Dropping currentTab and every fragment reference makes the next onTabChanged obtain
			// a fresh fragment for the chosen tab.
			currentTab = null;
			TabInfo info;
			for (Iterator<TabInfo> i = tabInfos.values().iterator(); i.hasNext();) {
				info = i.next();
				if (info.fragment != null) {
					android.support.v4.a.r ft = activity.f().a();
					ft.a(info.fragment);
					ft.c();
					info.fragment = null;
				}
			}
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(activity));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, detach it because we're
			// going
			// to re-attach it.
			info.fragment = activity.f().a(tag);
			if ((info.fragment != null) && (!info.fragment.u())) {
				android.support.v4.a.r ft = activity.f().a();
				ft.c(info.fragment);
				ft.c();
			}

			// The tab is recorded before it is added to the host, so the listener can find its
			// TabInfo when adding makes the tab current.
			tabInfos.put(tag, info);
			tabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tag) {
			TabInfo newTab = tabInfos.get(tag);
			// Reselecting the current tab does nothing. An unknown tag gives a null newTab, which
			// leaves currentTab null.
			if (currentTab != newTab) {
				android.support.v4.a.r ft = activity.f().a();
				if (currentTab != null && currentTab.fragment != null) {
					ft.c(currentTab.fragment);
					// タブが切り替わった時点で必ず値を再読み込み
					restoreState = true;
				}
				if (newTab != null) {
					// On the first visit the fragment is obtained from the tab's class name and
					// args and stored under the tab's tag; later visits reuse the stored one.
					if (newTab.fragment == null) {
						newTab.fragment = android.support.v4.a.h.a(
								activity, newTab.clss.getName(), newTab.args);
						ft.a(containerId, newTab.fragment, newTab.tag);
					} else {
						ft.d(newTab.fragment);
					}
				}
				currentTab = newTab;
				ft.c();
				activity.f().b();
			}
		}
	}

	/**
	 * Preset -1 together with an empty step list means no values have been captured;
	 * getEqualizerSettings checks both.
	 */
	protected class EqualizerSettings {
		private ArrayList<Integer> steps = new ArrayList<Integer>();
		private int preset = -1;

		public EqualizerSettings() {
			steps.clear();
		}

		public int getPreset() {
			return preset;
		}

		public void setPreset(int preset) {
			this.preset = preset;
		}

		/**
		 * Copies the elements, so later changes to the caller's list do not reach the holder; a
		 * null list throws.
		 */
		public void setSteps(ArrayList<Integer> list) {
			steps.clear();

			int size = list.size();

			for (int i=0; i <size; i++) {
				steps.add(list.get(i));
			}
		}

		/**
		 * Returns the live list; onRestoreInstanceState relies on this to clear and refill it in
		 * place.
		 */
		public ArrayList<Integer> getSteps() {
			return steps;
		}
	}

	/**
	 * Each field stays -1 until set, and getListeningPositionSettings treats any -1 as unset.
	 */
	protected class ListeningPositionSettings {
		private int taPreset = -1;
		private int subPreset = -1;
		private int frontLeftStep = -1;
		private int frontRightStep = -1;
		private int rearLeftStep = -1;
		private int rearRightStep = -1;

		public ListeningPositionSettings() {
		}

		public int getTaPreset() {
			return taPreset;
		}

		public void setTaPreset(int taPreset) {
			this.taPreset = taPreset;
		}

		public int getSubPreset() {
			return subPreset;
		}

		public void setSubPreset(int subPreset) {
			this.subPreset = subPreset;
		}

		public int getFrontLeftStep() {
			return frontLeftStep;
		}

		public void setFrontLeftStep(int frontLeftStep) {
			this.frontLeftStep = frontLeftStep;
		}

		public int getFrontRightStep() {
			return frontRightStep;
		}

		public void setFrontRightStep(int frontRightStep) {
			this.frontRightStep = frontRightStep;
		}

		public int getRearRightStep() {
			return rearRightStep;
		}

		public void setRearRightStep(int rearRightStep) {
			this.rearRightStep = rearRightStep;
		}

		public int getRearLeftStep() {
			return rearLeftStep;
		}

		public void setRearLeftStep(int rearLeftStep) {
			this.rearLeftStep = rearLeftStep;
		}
	}
}
