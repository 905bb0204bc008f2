/*
 * Drives the launcher top screen: a paged list of shortcut entries built from the device list of a
 * bound service connection, launched either as an activity or by broadcasting a launch intent.
 * Lifecycle callbacks move a private state field between idle, resumed, active, select and
 * transition. onResume binds the service with the handler, and the handler's CONNECT case picks
 * select or transition from the service title, then registers the broadcast receiver and service
 * callback and shows the list. HU broadcasts become handler messages, so list rebuilds run on the
 * handler's thread, while the service pushes cursor, page, select and launch commands through
 * launcherListener. The cursor index lives in currentPos and is saved to default shared
 * preferences under prefKey, so the next onCreate restores it.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.evc.app.launcher.call.CallMenuFragment;
import com.draratro.evc.app.launcher.fragment.PrimaryNavigator;
import com.draratro.evc.app.launcher.fragment.ScreenSwitcher;
import com.draratro.evc.app.launcher.escape.ServiceScreen;
import com.draratro.evc.app.launcher.util.AudioUtils;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

import java.util.ArrayList;

/**
 * Relies on the inherited showItems, selectPosition, selectPositionImmediate, movePage and
 * selectionEnabled to drive the paged view.
 */
public class TandemLauncherTopFragment extends PagedListFragment {

	private final String tag = getClass().getSimpleName();
	private final int maxState = 5;
	private final int initialPos = 0;

	/**
	 * Index of the highlighted entry; it is reset to 0 whenever a rebuilt list is too short to
	 * contain it.
	 */
	private int currentPos = 0;

	/**
	 * Display items built from the service's device list in the same order, so an index here also
	 * indexes getDeviceList(); onDestroy sets it to null.
	 */
	private ArrayList<PlayItem> itemList = null;

	/**
	 * Lifecycle states held in state; postSelectPage is the only writer and getState the only
	 * reader.
	 */
	private final int stateIdle = 0;
	private final int stateLaunching = 1;
	private final int stateResumed = 2;
	private final int stateActive = 3;
	private final int stateTransition = 4;
	private final int stateSelect = 5;

	private int state = stateIdle;

	/**
	 * Entry chosen by a service command or a click in stateSelect; process(SetModePacket) and
	 * onDestroy clear it.
	 */
	ShortcutInfo selectedApp = null;
	boolean launchRequested = false;
	/**
	 * Set on resume and when the fragment becomes visible; in onItemChanged the next selection
	 * uses selectPosition and clears it, and later ones use selectPositionImmediate.
	 */
	boolean firstSelection = false;

	private TandemServiceConnection serviceConnect = new TandemServiceConnection();
	/**
	 * Service callbacks, registered by setHandler in scrollToNextPage and removed in
	 * unregisterProcess; each process overload handles one command type.
	 */
	AppEventHandler launcherListener = new AppEventHandler() {
		@Override
		public void process(ModeMessage c3) {
			if (c3 == null) {
				Logger.debug(tag, "OnReqLauncherOnOff() LauncherOnOff instance is NULL.");
			} else {
				// mode 1: activation request
				if (1 == c3.getMode()) {
					if (listener != null) {
						listener.onLauncherStateChanged();
					}
				}
			}
		}

		@Override
		public void process(StatusQueryCommand c1) {

			if (null == c1) {
				Logger.debug(tag, "OnSelectApp() CLauncherTopAppSelect is NULL.");
			} else {

				// Without a bound service there is no device list to index, so the command is
				// dropped.
				if (null == serviceConnect.getLauncherListener()) {
					Logger.debug(tag, "OnSelectApp() ApplicationService instance is NULL Sequense Error.");
					return;
				}

				ArrayList<ShortcutInfo> list = serviceConnect.getLauncherListener().getDeviceList();

				// An index outside the device list leaves selectedApp null, but the cursor below
				// still moves to that index and it is saved.
				try {
					selectedApp = list.get(c1.getValue());
				} catch (IndexOutOfBoundsException e) {
					selectedApp = null;
				}
				if (null == selectedApp) {
					Logger.debug(tag, "OnSelectApp() mSelectApplication is NULL.");
				}
				currentPos = c1.getValue();
				updateIndicators(currentPos);
				selectPositionImmediate(currentPos);
			}
		}

		@Override
		public void process(ValueCommand c) {
			Logger.debug(tag, "OnChangeCursor() from Service.");
			if (c == null) {
				Logger.debug(tag, "OnChangeCursor() CLauncherTopCursor is NULL.");
			} else {
				// Cursor moves from the service are ignored until the CONNECT handling has enabled
				// selection.
				if (selectionEnabled) {
					currentPos = c.getValue();
					updateIndicators(currentPos);

					// While firstSelection is set the move goes through selectPosition; otherwise
					// it uses selectPositionImmediate.
					if (firstSelection) {
						firstSelection = true;
						selectPosition(c.getValue());
					} else {
						selectPositionImmediate(c.getValue());
					}
				} else {
					Logger.debug(tag, "OnChangeCursor()" + "selectionEnabled false!!!");
				}
			}
		}

		@Override
		public void process(ToggleCommand c2) {
			Logger.debug(tag, "OnReqPageJump()");
			if (c2 == null) {
				Logger.debug(tag, "OnReqPageJump() CLauncherTopPageJumpReq is NULL.");
			} else {
				// Mode 0 pages forward and mode 1 backward; any other mode does nothing.
				switch (c2.getMode()) {
				case 0:
					movePage(PagedListFragment.PageMoveDirection.LT_PAGEMOVE_DIR_FORWARD);
					break;
				case 1:
					movePage(PagedListFragment.PageMoveDirection.LT_PAGEMOVE_DIR_BACKWARD);
					break;
				}
			}

		}

		@Override
		public void process(SetModePacket c4) {

			if (null == serviceConnect.getLauncherListener()) {
				Logger.debug(tag, "OnNotifyApp() Error ApplicationService Instance is NULL");
				return;
			}

			LauncherManager register = LauncherManager.getInstance(getActivity().getApplicationContext());

			// Modes 1 to 10 take main item mode minus one, and mode 3 has no case. For example,
			// mode 5 launches getMainItemAt(4). Modes 12 to 14 reuse the package of main item 9 or
			// 0 with an in-app screen class. Modes without a case, such as 3 or 11, leave
			// selectedApp as it was before the launch.
			switch (c4.getMode()) {
			case 0:
				// Icon type 16 is neither 9 nor 255, so launchApp broadcasts this entry instead of
				// starting an activity; types 17 to 19 below behave the same way.
				selectedApp = new ShortcutInfo(getResources().getString(2131558513), getActivity().getPackageName(),
						ServiceScreen.class.getName(), 16);
				break;
			case 1:
				selectedApp = register.getMainItemAt(0);
				break;
			case 2:
				selectedApp = register.getMainItemAt(1);
				break;
			case 4:
				selectedApp = register.getMainItemAt(3);
				break;
			case 5:
				selectedApp = register.getMainItemAt(4);
				break;
			case 6:
				selectedApp = register.getMainItemAt(5);
				break;
			case 7:
				selectedApp = register.getMainItemAt(6);
				break;
			case 8:
				selectedApp = register.getMainItemAt(7);
				break;
			case 9:
				selectedApp = register.getMainItemAt(8);
				break;
			case 10:
				selectedApp = register.getMainItemAt(9);
				break;
			case 12: {
				ShortcutInfo baseApp = register.getMainItemAt(9);
				selectedApp = new ShortcutInfo(getResources().getString(R.string.lt_voiceapp_launcher_itemnm_call),
						baseApp.getPackageName(), CallMenuFragment.class.getName(), 19);
				break;
			}
			case 13: {
				ShortcutInfo baseApp = register.getMainItemAt(0);
				selectedApp = new ShortcutInfo(getResources().getString(R.string.lt_voiceapp_launcher_itemnm_audio),
						baseApp.getPackageName(), ScreenSwitcher.class.getName(), 17);
				break;
			}
			case 14: {
				ShortcutInfo baseApp = register.getMainItemAt(0);
				selectedApp = new ShortcutInfo(getResources().getString(R.string.lt_voiceapp_launcher_itemnm_navi),
						baseApp.getPackageName(), PrimaryNavigator.class.getName(), 18);
				break;
			}
			default:
				break;
			}
			// launchApp picks activity start or broadcast from the icon type; selectedApp is
			// cleared afterwards, so it does not carry over to a later command.
			launchApp(selectedApp);
			selectedApp = null;

		}

	};

	/**
	 * Implemented by the host activity to hear mode 1 activation requests from the service.
	 */
	public interface LauncherStateListener {
		public void onLauncherStateChanged();
	}

	private LauncherStateListener listener;

	@Override
	public void onAttach(Activity activity) {
		Logger.debug(tag, "onAttach()");

		// The host is used as listener only when it implements the interface; otherwise activation
		// requests are logged nowhere and dropped.
		if (activity instanceof LauncherStateListener) {
			listener = (LauncherStateListener) activity;
		} else {
			listener = null;
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(tag, "onCreate() CurrentState :" + getState());

		// Starts idle, then takes the state stored under CurrentState when a saved bundle exists.
		postSelectPage(stateIdle);

		if (null != savedInstanceState) {
			postSelectPage(savedInstanceState.getInt("CurrentState"));
		}

		// Restores the cursor saved by updateIndicators, or initialPos 0 when nothing was saved.
		currentPos = scrollToPreviousPage();
		e(true);
		itemList = new ArrayList<PlayItem>();

	}

	@Override
	protected boolean isPlaySourceAllowed() {
		// The top source is visible only when the superclass allows it and the session has at
		// least one of the media, contacts or navigate flags.
		boolean TopVisibility = super.isPlaySourceAllowed();

		if (true == TopVisibility) {
			if ((false == SessionManager.getInstance().getSession().hasMediaFlag())
					&& (false == SessionManager.getInstance().getSession().hasContactsFlag())
					&& (false == SessionManager.getInstance().getSession().hasNavigateFlag())) {
				TopVisibility = false;
			}
		}
		return TopVisibility;
	}

	@Override
	public void c(boolean hidden)
	{
		// Becoming visible re-arms firstSelection before the superclass handles the change.
		if(!hidden)
		{
			firstSelection = true;
		}
		super.c(hidden);
	}

	@Override
	public void onDetach() {

		Logger.debug(tag, "onDetach()");

		// Dropping the host reference stops activation requests from reaching a detached activity.
		listener = null;

		super.onDetach();
	}

	@Override
	public void onItemChanged(int position, PlayItem item) {

		try {
			Logger.debug(tag, "OnClickApp()");
			if (null == serviceConnect.getLauncherListener()) {
				Logger.warn(tag, "OnClickApp : mServiceConnect.GetAppServiceIF() is null");
			} else {

				ArrayList<ShortcutInfo> RegistList = serviceConnect.getLauncherListener().getDeviceList();

				// The position indexes the service's device list directly; an out-of-range
				// position throws and is caught at the end of the method.
				ShortcutInfo selected = RegistList.get(position);
				if (null == selected) {
					Logger.debug(tag, "Error");
				} else {

					if (selected.isEnabled()) {

						// For a navigation entry the speaker is enabled unless the current play
						// source type is 11.
						if (selected.isSelectedNavigation()) {
							Logger.info(tag, "OnClickApp Single Launch Application.");

							if (11 != getPlaySourceType())
							{
								AudioUtils.enableSpeaker(getActivity().getApplicationContext());
							}
						}

						if (!selected.hasNoFlags()) {
							serviceConnect.getLauncherListener().selectDevice(selected);
						}

						// In stateSelect the choice goes to the service together with its position
						// instead of being launched here.
						if (getState() == stateSelect) {
							serviceConnect.getLauncherListener().selectDeviceAt(selected, position);
						} else {
							launchApp(selected);
						}
					} else {
						// A disabled entry is only forwarded in stateSelect, where it also moves
						// the cursor and becomes selectedApp; in other states it is launched.
						if (getState() == stateSelect) {
							Logger.info(tag, "OnClickApp HU Connect");
							serviceConnect.getLauncherListener().selectDeviceAt(selected, position);
							if (firstSelection) {
								firstSelection = false;
								selectPosition(position);
							} else {
								selectPositionImmediate(position);
							}
							selectedApp = selected;
						} else {
							Logger.info(tag, "OnClickApp HU DisConnect");
							launchApp(selected);
						}
					}
				}
			}

		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageChanged(int page) {

		Logger.debug(tag, "OnChangeCurrentPosition() from View.");
		if (null == serviceConnect.getLauncherListener()) {
			Logger.debug(tag, "MoveCurrentPositionInfo() Sequense Error.");
		} else {
			// Reporting the same page changes nothing, so nothing is saved or sent.
			if (currentPos == page) {
				Logger.warn(tag, "Move Same Position.");
			} else {
				currentPos = page;
				updateIndicators(page);

				// The service hears about page changes only while the fragment is in stateSelect.
				if (getState() == stateSelect) {
					ValueSetCommand command = new ValueSetCommand();
					command.setValue(page);
					serviceConnect.getLauncherListener().setPage(command);
				}
			}
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		firstSelection = true;
		Logger.debug(tag, "onResume() CurrentState :" + getState());
		launchRequested = false;

		if (true == isViewAction()) {
			postSelectPage(stateResumed);
		}

		// For the app's MAIN action, the activity intent is replaced with a standard ACTION_MAIN
		// launcher intent, so a later resume no longer matches the custom action.
		if (true == isMainAction()) {
			postSelectPage(stateResumed);

			Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(getActivity().getPackageName(), getActivity().getClass().getName());
			getActivity().setIntent(intent);

		}

		// Only stateActive reaches the default return. For example, resuming while already active
		// skips rebinding, while idle, launching, resumed, select and transition all become active
		// and bind.
		switch (getState()) {

		case stateIdle:
			if (true == isLaunchAction()) {
			}
			break;

		case stateLaunching:
		case stateResumed:
		case stateSelect:
		case stateTransition:
			break;

		default:
			return;
		}

		postSelectPage(stateActive);

		// Binding reports CONNECT to the handler, which finishes the setup.
		serviceConnect.bind(getActivity().getApplicationContext(), handler);

		return;
	}

	/**
	 * It only posts message codes, leaving list and state work to the handler's thread.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(tag, "onReceive() : " + intent.getAction());

			if (handler != null) {

				if (true == isHuDisconnectEvent(intent)) {
					handler.obtainMessage(1).sendToTarget();
				} else if (true == isHuSourceUpdate(intent)) {
					Logger.debug(tag, "onReceive() HU Source Change.");
					handler.obtainMessage(2).sendToTarget();
				} else if (true == isHuConnectEvent(intent)) {
					handler.obtainMessage(3).sendToTarget();
				}
			}
		}
	};

	// 1: HU disconnected, 2: HU source changed, 3: HU connected, 16: service bound
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName() + ":"
					+ Integer.toString(message.what));

			try {
				switch (message.what) {
				case 1:
					// A disconnect takes effect only when the service title is empty; selection
					// and edit mode turn off, the state becomes transition, and message 2 rebuilds
					// the list.
					if (TextUtils.isEmpty(serviceConnect.getLauncherListener().getTitle())) {
						setEditMode(false);
						setSelectionEnabled(false);
						postSelectPage(stateTransition);
						handler.obtainMessage(2).sendToTarget();
					}
					break;

				case 2: {
					// The list is rebuilt and the cursor is reset when it would fall outside it.
					// For example, 5 items shrinking to 3 with currentPos 1 gives 3 - 5 + 1 = -1,
					// so currentPos becomes 0; with currentPos 2 it stays, since 2 still fits
					// three items.
					ArrayList<PlayItem> newItemList = buildItemList();

					if (itemList != null) {

						int nowSize = itemList.size();
						int newSize = newItemList.size();

						if ((nowSize != newSize) && ((newSize - nowSize) + currentPos < 0)) {
							currentPos = 0;
						}
					}

					itemList = buildItemList();
					// For example, currentPos 3 in a list of 3 items fails this check and returns
					// to 0.
					if (itemList.size() < currentPos + 1) {
						currentPos = 0;
					}

					// Both paths show the items; an empty list also calls onPageStateChanged.
					if (itemList != null && itemList.size() > 0) {
						showItems(itemList, currentPos);
						break;
					}
					showItems(itemList, currentPos);
					onPageStateChanged();
					break;
				}

				case 3:
					notifyAppControl(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					break;

				case TandemServiceConnection.ServiceState.CONNECT:
					// Setup runs only when the bind completes in stateActive. An empty service
					// title leads to stateTransition without selection, and a non-empty one to
					// stateSelect with selection and edit mode on.
					if (stateActive == getState()) {
						if (null == serviceConnect.getLauncherListener()) {
							Logger.debug(tag, "handleMessage() ApplicationService Instance is NULL.");
							break;
						}

						if (TextUtils.isEmpty(serviceConnect.getLauncherListener().getTitle())) {
							setSelectionEnabled(false);
							setEditMode(false);
							postSelectPage(stateTransition);
						} else {
							notifyAppControl(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
							setSelectionEnabled(true);
							setEditMode(true);
							postSelectPage(stateSelect);
						}

						// Registers the receiver and service callback, then rebuilds and shows the
						// list.
						scrollToNextPage();
					}
					break;

				default:
					break;
				}
			} catch (NullPointerException e) {
				// ignored: service or list may already be released
			}
		}
	};

	@Override
	public void onPause() {

		Activity ac = getActivity();
		// Climbs to the outermost parent activity, whose options menu and configuration changes
		// are used below.
		while (true) {

			Activity va = ac.getParent();
			if (null == va) {
				break;
			}
			ac = va;
		}

		ac.closeOptionsMenu();

		Logger.debug(tag, "onPause() CurrentState :" + getState());

		// The background notification is skipped when the pause comes from an orientation change.
		if ((ac.getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
			notifyAppControl(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
		}
		// Runs before the unbind below, because unregisterProcess needs the service listener to
		// remove the callback.
		unregisterProcess();

		// Only states reached after binding unbind the service; any other state goes straight to
		// idle.
		if (getState() == stateActive || getState() == stateSelect || getState() == stateTransition) {

			try {
				// The state drops back to resumed first, so the next onResume rebinds; an
				// IllegalArgumentException from unbinding is only logged.
				postSelectPage(stateResumed);
				serviceConnect.unbind(getActivity().getApplicationContext());
			} catch (IllegalArgumentException e) {
				Logger.debug(tag, "onPause() " + e.getMessage());
			}

		} else {
			postSelectPage(stateIdle);
		}

		if (null == itemList) {
			Logger.debug(tag, "onPause() mAppList is NULL.");
			return;
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {

		itemList.clear();
		itemList = null;

		serviceConnect = null;

		// Clears queued HU and service-state messages before the handler reference is dropped.
		handler.removeMessages(1, null);
		handler.removeMessages(2, null);
		handler.removeMessages(TandemServiceConnection.ServiceState.DISCONNECT, null);
		handler.removeMessages(TandemServiceConnection.ServiceState.CONNECT, null);
		handler = null;

		selectedApp = null;

		super.onDestroy();
		Logger.debug(tag, "onDestroy() CurrentState :" + getState());
	}

	private void notifyAppControl(LauncherListener.AppControlStatus status) {

	}

	/**
	 * True only for a ConnectStatus broadcast whose ConnectEx extra equals the Connect value.
	 */
	private boolean isHuConnectEvent(Intent intent) {

		boolean bRet = false;
		if (intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus")) {

			String str = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
			if (str != null) {
				if (str.equals("com.draratro.evc.app.launcher.HU Connect")) {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	/**
	 * Type 9 starts the named component in a new task and returns false with a toast when no such
	 * activity exists. Type 255 is refused with false. Any other type is broadcast with the LAUNCH
	 * action and label, type, package and class extras, returning true whether or not anything
	 * handles it.
	 */
	private boolean launchApp(ShortcutInfo selApp) {
		boolean bRet = true;
		Context c = getActivity().getApplicationContext();
		Intent intent = new Intent();
		intent.setFlags(0);

		// type 9: installed package, type 255: unknown
		if (9 == selApp.getIconType()) {
			try {
				intent.setAction(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(selApp.getPackageName(), selApp.getClassName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivityForResult(intent, 5);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(c, getString(R.string.lt_voiceapp_not_available_application),
						Toast.LENGTH_SHORT).show();
				bRet = false;
			}
		} else if (255 == selApp.getIconType()) {
			bRet = false;
			Logger.debug(tag, "StartActivity() UnKnown App Type.");
		} else {
			intent.putExtra("TANDEM_APPLICATION_NAME", selApp.getLabel());
			intent.putExtra("TANDEM_APPLICATION_TYPE", selApp.getIconType());
			intent.putExtra("TANDEM_APPLICATION_PACKAGE", selApp.getPackageName());
			intent.putExtra("TANDEM_APPLICATION_CLASS", selApp.getClassName());
			intent.putExtra("TANDEM_APPLICATION_ACTION", Intent.ACTION_VIEW);
			intent.setAction("com.draratro.evc.app.launcher.action.LAUNCH");
			c.sendBroadcast(intent);
		}
		return bRet;
	}

	/**
	 * Reads the cursor index that updateIndicators saved in default shared preferences.
	 */
	private int scrollToPreviousPage() {

		int pos = 0;

		Context c = getActivity().getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		pos = pref.getInt(prefKey, initialPos);

		return pos;
	}

	/**
	 * Compares the hosting activity's intent action; isMainAction and isLaunchAction below differ
	 * only in the action string.
	 */
	private boolean isViewAction() {

		boolean bRet = false;

		if (getActivity().getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			bRet = true;
		}

		return bRet;
	}

	private boolean isMainAction() {
		boolean bRet = false;

		if (getActivity().getIntent().getAction().equals("com.draratro.evc.app.launcher.action.MAIN")) {
			bRet = true;
		}

		return bRet;
	}

	private boolean isLaunchAction() {
		boolean bRet = false;

		if (getActivity().getIntent().getAction().equals("com.draratro.evc.app.launcher.action.LAUNCH")) {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * True only for a ConnectStatus broadcast whose ConnectEx extra equals the Disconnect value.
	 */
	private boolean isHuDisconnectEvent(Intent intent) {

		boolean bRet = false;
		if (intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus")) {

			String str = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
			if (str != null) {
				if (str.equals("com.draratro.evc.app.launcher.HU Disconnect")) {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	/**
	 * Any UpdateHuSource broadcast counts, with no extra checked.
	 */
	private boolean isHuSourceUpdate(Intent intent) {

		boolean bRet = false;
		if (intent.getAction().equals("com.draratro.evc.app.launcher.UpdateHuSource")) {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Saves the cursor index; commit writes synchronously, so the value is stored before this
	 * returns.
	 */
	private void updateIndicators(int nowIndex) {
		Context c = getActivity().getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(prefKey, nowIndex);
		editor.commit();
	}

	/**
	 * Only stores the given state value; nothing is posted.
	 */
	private void postSelectPage(int msgID) {
		state = msgID;
	}

	private int getState() {
		return state;
	}

	/**
	 * Returns null without a service or device list; otherwise returns one display item per
	 * shortcut, in the same order, with the shortcut's label, icon and enabled flag.
	 */
	private ArrayList<PlayItem> buildItemList() {

		Context c = getActivity().getApplicationContext();
		ArrayList<PlayItem> PlayItem = new ArrayList<PlayItem>();

		if (null == serviceConnect.getLauncherListener()) {
			Logger.debug(tag, "getItemList() Sequence Error.");
			return null;
		}

		ArrayList<ShortcutInfo> RegistList = serviceConnect.getLauncherListener().getDeviceList();

		if (null == RegistList) {
			Logger.debug(tag, "getItemList() RegistList is Null.");
			return null;
		} else {

			for (ShortcutInfo App : RegistList) {

				PlayItem PlayItem1 = new PlayItem();

				int palyType = 0;

				Drawable icon = App.getIcon(c);

				// maps the application type to the item display type
				switch (App.getIconType()) {
				case 0:
					palyType = 0;
					break;
				case 1:
					palyType = 1;
					break;
				case 3:
					palyType = 3;
					break;
				case 4:
					palyType = 4;
					break;
				case 5:
					palyType = 5;
					break;
				case 6:
					palyType = 6;
					break;
				case 7:
					palyType = 7;
					break;
				case 8:
					palyType = 8;
					break;
				// Type 9 shows as display type 10 and falls back to the platform default app icon
				// when the shortcut yields none.
				case 9:
					palyType = 10;
					if (null == icon) {
						icon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
					}
					break;
				// Types 10 and 11 share display type 11, type 12 maps to 9, and unlisted types map
				// to 12.
				case 10:
				case 11:
					palyType = 11;
					break;
				case 12:
					palyType = 9;
					break;
				default:
					palyType = 12;
					break;

				}

				PlayItem1.setValues(App.getLabel(), icon, palyType, App.isEnabled());
				PlayItem.add(PlayItem1);
			}
		}
		return PlayItem;
	}

	final private String prefKey = "TopCurrentPos";

	/**
	 * Records whether the receiver and service callback are registered, so unregisterProcess
	 * undoes them only once.
	 */
	Boolean registered = false;

	/**
	 * Returns false without a service. Otherwise it registers the receiver for HU accept, connect
	 * status and source update actions plus the service callback, then rebuilds the list and shows
	 * it at currentPos, or calls onPageStateChanged when the list is empty.
	 */
	private boolean scrollToNextPage()
	{
		boolean result = true;

		if (null == serviceConnect.getLauncherListener()) {
			Logger.warn(tag, "RegistProcess() mServiceConnect.GetAppServiceIF() is Null.");
			result = false;
		} else {

			synchronized (registered) {

				IntentFilter filter = new IntentFilter("com.draratro.evc.app.launcher.HU Server Accept");
				filter.addAction("com.draratro.evc.app.launcher.HU ConnectStatus");
				filter.addAction("com.draratro.evc.app.launcher.UpdateHuSource");
				ReceiverUtil.registerAppReceiver(getActivity(), receiver, filter);

				serviceConnect.getLauncherListener().setHandler(launcherListener);

				registered = true;
			}

			ArrayList<PlayItem> newItemList = buildItemList();

			if (itemList != null) {

				int nowSize = itemList.size();
				int newSize = newItemList.size();

				// Same rule as message 2: 5 items shrinking to 3 with currentPos 1 resets the
				// cursor to 0.
				if ((nowSize != newSize) && ((newSize - nowSize) + currentPos < 0)) {

					currentPos = 0;

				}
			}

			itemList = buildItemList();
			if (itemList.size() < currentPos + 1) {
				currentPos = 0;
			}

			if (itemList == null || itemList.size() <= 0) {
				onPageStateChanged();
			} else {
				showItems(itemList, currentPos);
			}
		}

		return result;
	}

	/**
	 * Without the service it returns early and leaves registered unchanged; otherwise it
	 * unregisters the receiver and removes the callback only when registered is true.
	 */
	private void unregisterProcess()
	{
		if (null == serviceConnect.getLauncherListener()) {
			Logger.warn(tag, "UnRegistProcess() mServiceConnect.GetAppServiceIF() is Null.");
			return;
		}

		synchronized (registered) {
			if (registered) {
				getActivity().unregisterReceiver(receiver);
				serviceConnect.getLauncherListener().removeHandler(launcherListener);
				registered = false;
			}
		}
	}

}
