/*
 * Turns numbered command packets from the device into launcher actions and sends replies back
 * through the command hooks. dispatchCommand switches on the command number, casts the packet to
 * its concrete type and calls a private handler. Each handler either forwards the packet to every
 * handler added by setHandler, starts an activity or broadcasts an intent, or builds a
 * StatusPacket, ChannelTextCommand or similar reply. Those replies pass through broadcastCommand,
 * which does nothing in this class. The handlers share currentApp, pendingApp, launcherStatus and
 * transitionPending. release() must come last, because it nulls the context and the handler list
 * that nearly every other method uses.
 */
package com.draratro.evc.app.launcher;

import android.app.ActivityManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.evc.app.launcher.call.CallMenuFragment;
import com.draratro.evc.app.launcher.fragment.PrimaryNavigator;
import com.draratro.evc.app.launcher.fragment.ScreenSwitcher;
import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.draratro.evc.app.launcher.util.AudioUtils;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.escape.ServiceScreen;

import java.util.ArrayList;
import java.util.List;

public class TandemLauncherController implements LauncherListener {
	/**
	 * Used for system services, resources, broadcasts and activity starts. It is kept exactly as
	 * passed to the constructor and set to null by release().
	 */
	Context context = null;
	/**
	 * Filled by setHandler and emptied by removeHandler; every forwarding loop walks it in
	 * insertion order. ArrayList.add does not check for duplicates, so a handler added twice gets
	 * each packet twice. release() sets it to null.
	 */
	ArrayList<AppEventHandler> listeners = new ArrayList<>();
	/**
	 * Shared LauncherManager instance; it resolves main items by list index (getMainItemAt) and by
	 * icon type (getItemByType).
	 */
	LauncherManager appList = null;
	/**
	 * The shortcut treated as active. refresh, restorePendingApp and launchCurrentApp fall back to
	 * the type 0 item while it is null.
	 */
	ShortcutInfo currentApp = null;
	/**
	 * Holds the shortcut to return to after a text-read screen, a type 10 or 11 item, or start()
	 * takes over. restorePendingApp consumes it and handleLaunchApp clears it.
	 */
	ShortcutInfo pendingApp = null;
	/**
	 * Last toast built by handleToast, kept so it can be cancelled before a new one is shown or
	 * when a disabled message arrives.
	 */
	private Toast toast = null;
	/**
	 * Used together with activityClassName as the package and class extras, and for the synthetic
	 * shortcut, in launch command 0.
	 */
	final String packageName = "com.draratro.evc.app.launcher";
	final String activityClassName = ServiceScreen.class.getName();

	/**
	 * Last status accepted by setStatusListener. An incoming status equal to it is dropped, and
	 * several transitions depend on its current value.
	 */
	AppControlStatus launcherStatus = AppControlStatus.APP_CONTROL_LAUNCHER_STATUS_UNKNOWN;
	/**
	 * Set true by switchToApp, launchCurrentApp and hide. Cleared by sendPlayerCommand,
	 * setCurrentApp, removeView, reset, clearTransitionPending and a skipped notify.
	 */
	private boolean transitionPending = false;
	/**
	 * Only non-null between registerPhoneListener and unregisterPhoneListener.
	 */
	private PhoneStateListener phoneStateListener = null;

	public TandemLauncherController(Context context) {
		super();
		this.context = context;
		// The handler list starts empty, so nothing is forwarded until setHandler is called.
		appList = LauncherManager.getInstance(context);
	}

	/**
	 * Desc: Forward Intent command to the registered handlers. Brings the
	 * launcher activity to front when another activity is on top of it.
	 */
	private void forwardIntent(Intent intent) {
		// getRunningTasks returns tasks most recent first. Only index 0, the front task, is
		// examined, and get(0) expects at least one entry to come back.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> procInfos = am.getRunningTasks(2);
		final ActivityManager.RunningTaskInfo myTaskInfo = procInfos.get(0);

		// Starts an activity only when the front task's root is TandemActivity but a different
		// activity is on top of it. In that case TandemActivity is started again with the
		// INTERRUPT action so it comes forward. In every other case no activity is started.
		if (myTaskInfo.baseActivity.getClassName().equals(TandemActivity.class.getName()) &&
				!myTaskInfo.topActivity.getClassName().equals(TandemActivity.class.getName())) {
			// The caller's intent object itself is rewritten: class, action and flags are
			// replaced, and setFlags discards any flags that were already set. The handlers below
			// therefore receive the rewritten intent.
			intent.setClass(context, TandemActivity.class);
			intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(intent);
		}

		// Handlers get the intent in both branches, after any activity start.
		for (AppEventHandler element : listeners) {
			element.sendIntent(intent);
		}
	}

	/**
	 * Desc: Notify Top Item handler callbacks
	 */
	private void notifyTopItem(OnOffMessage packet) {
		for (AppEventHandler element : listeners) {
			element.sendProfile(packet);
		}
	}

	/**
	 * Desc: Handle Launcher Status command from MAIN
	 */
	private void handleLauncherStatusCommand(ModeMessage packet) {

		// Mode 0 wakes the device and starts the LAUNCHER.ON action. Mode 1 hands the packet to
		// every handler through sendScreen. Any other mode is ignored.
		switch (packet.getMode()) {
			case 0x00 /** start launcher */
					: {
				// The wake lock is taken before startActivity, tagged with this class's simple
				// name.
				DeviceStateUtil.acquireWakeLockDefault(this.context, getClass().getSimpleName());
				// The constructor argument is a category string, but setAction on the next line
				// replaces it, so the activity is resolved by the LAUNCHER.ON action. NEW_TASK is
				// needed because the context need not be an Activity, and SINGLE_TOP reuses the
				// instance already on top.
				Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
				intent.setAction("com.draratro.evc.app.launcher.action.LAUNCHER.ON");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				break;
			}
			case 0x01: { /** notify */
				for (AppEventHandler element : listeners) {
					element.sendScreen(packet);
				}
				break;
			}
		}
	}

	/**
	 * Handles a main-list selection by index. It stops if the screen is off and otherwise tells
	 * every handler about the query. Icon type 9 items are checked for a resolvable activity. A
	 * selected item is broadcast as LAUNCH and becomes the session. Any other item is reported to
	 * the device as a StatusPacket and becomes currentApp, except icon type 10, which opens the
	 * text-read screen.
	 */
	private void handleSelectApp(StatusQueryCommand cmd) {
		ShortcutInfo info = null;
		StatusPacket packet = null;

		// Returns before the handlers are notified, so a screen-off command is dropped entirely.
		if (DeviceStateUtil.isScreenOff(context)) {
			Logger.debug("TS_APP_DEB", Logger.callerMethodName() + "Screen OFF!!!!");
			return;
		}

		// Handlers are told about the query before the index is resolved, so they see it even when
		// the index has no item.
		for (AppEventHandler listner : listeners) {
			listner.sendStatusQuery(cmd);
		}

		packet = new StatusPacket();
		// The command value is used as a main-list index and echoed back as the packet code at the
		// end.
		info = appList.getMainItemAt(cmd.getValue());
		if (info == null) {
			Logger.error("TS_APP_DEB", "NotifySelectApp() CLauncherApplicationInfo is Null.");
		} else {
			// Icon type 9 items need a resolvable activity. getActivityInfo throws
			// NameNotFoundException for a missing component, and both that path and a null result
			// show the same toast and return without sending anything.
			if ( 9 == info.getIconType() ) {
				try {
					ComponentName componentName = new ComponentName(info.getPackageName(), info.getClassName());
					if (context.getPackageManager().getActivityInfo(componentName, 0) == null) {
						Logger.error("TS_APP_DEB", "NotifySelectApp() Activity Not Found.");
						Toast.makeText(context , R.string.apps_not_available, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					Logger.error("TS_APP_DEB", "NotifySelectApp() Activity Not Found.");
					Toast.makeText(context , R.string.apps_not_available, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// A selected item skips the StatusPacket entirely: it is broadcast as LAUNCH with
			// ACTION_VIEW in a string extra, it becomes the session, and currentApp is left
			// unchanged.
			if (info.isSelected() == true) {
				Intent intent = new Intent();
				intent.setAction("com.draratro.evc.app.launcher.action.LAUNCH");
				intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
				intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
				intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
				intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
				intent.putExtra("TANDEM_APPLICATION_ACTION", Intent.ACTION_VIEW);
				context.getApplicationContext().sendBroadcast(intent);

				if (true == info.isSelectedNavigation()) {
					Logger.debug("TS_APP_DEB", "Navi SpeakerPhone On");

					// getPlaySourceType returns 15 when no sticky broadcast exists, so the speaker
					// is turned on for navigation unless the last reported play source type is 11.
					if (11 != getPlaySourceType()) {
						AudioUtils.enableSpeaker(context.getApplicationContext());
					}
				}

				SessionManager.getInstance().setSession(info);
				return;
			}

			// Icon types 0 to 8 map one higher (for example 3 becomes type 4), 9 becomes 0, 11
			// becomes 15, and 12 to 15 become 10 to 13. Anything else, such as 16, falls to 31.
			switch (info.getIconType()) {
				case 0 : {
					packet.setType(1);
					break;
				}
				case 1 : {
					packet.setType(2);
					break;
				}
				case 2 : {
					packet.setType(3);
					break;
				}
				case 3 : {
					packet.setType(4);
					break;
				}
				case 4 : {
					packet.setType(5);
					break;
				}
				case 5 : {
					packet.setType(6);
					break;
				}
				case 6 : {
					packet.setType(7);
					break;
				}
				case 7 : {
					packet.setType(8);
					break;
				}
				case 8 : {
					packet.setType(9);
					break;
				}
				case 9 : {
					packet.setType(0);
					break;
				}
				// Icon type 10 opens TandemTextReadActivity with read type 2 and saves currentApp
				// as pendingApp. It then returns, so no packet is sent and currentApp is not
				// replaced. A missing activity is only printed.
				case 10 : {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClassName(context, TandemTextReadActivity.class.getName());
					intent.putExtra("tandem_text_read_type", 2);

					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					
					pendingApp = currentApp;
					
					return;
				}
				case 11 : {
					packet.setType(15);
					// pendingApp receives the previous shortcut here because setCurrentApp below
					// then makes this type 11 item current; the device still gets packet type 15.
					pendingApp = currentApp;
					break;
				}
				case 12 : {
					packet.setType(10);
					break;
				}
				case 13 : {
					packet.setType(11);
					break;
				}
				case 14 : {
					packet.setType(12);
					break;
				}
				case 15 : {
					packet.setType(13);
					break;
				}
				default : {
					packet.setType(31);
					break;
				}
			}
			// The code carries the requested index back, so the reply names the same position the
			// device asked for.
			packet.setFlag(true);
			packet.setText(info.getLabel());
			packet.setCode(cmd.getValue());
			sendPlayerCommand(packet);

			// Runs after sendPlayerCommand. Both calls clear transitionPending, and this one also
			// updates the session.
			this.setCurrentApp(info);

		}
	}

	/**
	 * Desc: Notify player item callback
	 */
	private void notifyItem(ValueCommand packet) {
		// Forwarded unchanged to every handler through sendMenu; no reply is sent from here.
		for (AppEventHandler element : listeners) {
			element.sendMenu(packet);
		}
	}

	/**
	 * Desc: Notify Top Item handler callbacks used for Player response
	 */
	private void handleReqTopItem(ModeValueCommand cmd) {
		ShortcutInfo info = null;
		ChannelTextCommand cmdStatus = null;

		// appList is only null after release(). In that case and for an index with no item, the
		// request is logged and no reply is sent.
		if (appList == null) {
			Logger.error("TS_APP_DEB", "NotifyReqTopItem() mApplicationListController is Null.");
		} else {
			info = appList.getMainItemAt(cmd.getValue());
			if (info == null) {
				Logger.error("TS_APP_DEB", "NotifyReqTopItem() CLauncherApplicationInfo is Null.");
			} else {
				// The reply's channel echoes the requested index and its text is the item label,
				// so the device can match the answer to its query.
				cmdStatus = new ChannelTextCommand();
				cmdStatus.setChannel(cmd.getValue());
				cmdStatus.setText(info.getLabel());

				// Same numbering as handleSelectApp for icon types 0 to 9 and 12 to 15 (for
				// example 13 becomes level 11). Every other type, including 10 and 11, becomes 15
				// rather than 31.
				switch (info.getIconType()) {
					case 0 : {
						cmdStatus.setLevel(1);
						break;
					}
					case 1 : {
						cmdStatus.setLevel(2);
						break;
					}
					case 2 : {
						cmdStatus.setLevel(3);
						break;
					}
					case 3 : {
						cmdStatus.setLevel(4);
						break;
					}
					case 4 : {
						cmdStatus.setLevel(5);
						break;
					}
					case 5 : {
						cmdStatus.setLevel(6);
						break;
					}
					case 6 : {
						cmdStatus.setLevel(7);
						break;
					}
					case 7 : {
						cmdStatus.setLevel(8);
						break;
					}
					case 8 : {
						cmdStatus.setLevel(9);
						break;
					}
					case 9 : {
						cmdStatus.setLevel(0);
						break;
					}
					case 12 : {
						cmdStatus.setLevel(10);
						break;
					}
					case 13 : {
						cmdStatus.setLevel(11);
						break;
					}
					case 14 : {
						cmdStatus.setLevel(12);
						break;
					}
					case 15 : {
						cmdStatus.setLevel(13);
						break;
					}
					default : {
						cmdStatus.setLevel(15);
						break;
					}
				}

				sendTopItemReply(cmdStatus);
			}
		}
	}

	/**
	 * Desc: Notify player list callbacks
	 */
	private void notifyList(ToggleCommand packet) {
		// Forwarded unchanged to every handler through sendPlayer.
		for (AppEventHandler element : listeners) {
			element.sendPlayer(packet);
		}
	}

	/**
	 * Desc: Handle a launch request: show the matching notification, broadcast
	 * the interrupt intent and forward it to the handlers
	 */
	private void handleLaunchApp(SignalPacket packet) {
		// The category constant passed to the constructor is replaced by setAction in every
		// handled case. In the default case the intent is built but never used.
		Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
		// The previous notification is cancelled first, so every command, even an unknown one,
		// clears it.
		NotificationHelper.cancelNotification(context);
		// Read once, outside the try block, and used only by commands 2, 4 and 5 to choose between
		// two notification texts.
		int level = getCurrentControlState().getLevel();

		// The catch covers a NullPointerException raised anywhere in a case, for example when
		// getItemByType finds no item and its label is read. That case then stops wherever the
		// exception happened.
		try {
			// Every launch command drops the shortcut saved for restorePendingApp, including
			// unrecognised ones.
			pendingApp = null;
			// For commands 1, 2 and 4 to 13 (skipping 3 and 10), the item is looked up as type
			// command minus one; for example, command 7 reads getItemByType(6). Commands 14 and 17
			// read type 9, and 15 and 16 read type 0. In each case the intent is broadcast first
			// and forwardIntent may rewrite it afterwards.
			switch (packet.getCommand3()) {
				// No list lookup here. currentApp becomes a new ShortcutInfo built from this app's
				// ServiceScreen class with 16 as its last argument, and the intent carries no name
				// or type extras.
				case 0 : {
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					currentApp = new ShortcutInfo(context.getResources().getString(2131558513), packageName, activityClassName, 16);
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", packageName);
					intent.putExtra("TANDEM_APPLICATION_CLASS", activityClassName);
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558513, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 1 : {
					ShortcutInfo info = appList.getItemByType(0);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					// Unlike most cases, this notification is posted whether or not notifications
					// are enabled.
					Notification not = NotificationHelper.createNotification(
							context, R.string.app_name, 2131558415, intent, "channel_id");
					not.flags = Notification.FLAG_ONGOING_EVENT;
					NotificationHelper.showNotification(context, not);
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 2 : {
					ShortcutInfo info = appList.getItemByType(1);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not;
						// A level of 2 picks one notification text and any other level picks the
						// other.
						if (level == 2) {
							not = NotificationHelper.createNotification(
									context, R.string.app_name, 2131558615, intent, "channel_id");
						} else {
							not = NotificationHelper.createNotification(
									context, R.string.app_name, 2131558616, intent, "channel_id");
						}
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 4 : {
					ShortcutInfo info = appList.getItemByType(3);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not;
						if (level == 2) {
							not = NotificationHelper.createNotification(
									context, R.string.app_name, 2131558435, intent, "channel_id");
						} else {
							not = NotificationHelper.createNotification(
									context, R.string.app_name, 2131558422, intent, "channel_id");
						}
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 5 : {
					ShortcutInfo info = appList.getItemByType(4);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not;
						// This command compares against level 4 rather than 2.
						if (level == 4) {
							not = NotificationHelper.createNotification(
									context, R.string.app_name, 2131558401, intent, "channel_id");
						} else {
							not = NotificationHelper.createNotification(
									context, R.string.app_name, 2131558403, intent, "channel_id");
						}
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 6 : {
					ShortcutInfo info = appList.getItemByType(5);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, R.string.notify_launch_oe, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 7 : {
					ShortcutInfo info = appList.getItemByType(6);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558612, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 8 : {
					ShortcutInfo info = appList.getItemByType(7);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558519, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 9 : {
					ShortcutInfo info = appList.getItemByType(8);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558461, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				// Shows the launcher-on notification, sends the bare INTERRUPT intent with no
				// extras, and leaves currentApp unchanged.
				case 10 : {
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					sendLauncherOnBroadcast();
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 11 : {
					ShortcutInfo info = appList.getItemByType(10);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558617, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 12 : {
					ShortcutInfo info = appList.getItemByType(11);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558664, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 13 : {
					ShortcutInfo info = appList.getItemByType(12);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558657, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 14 : {
					ShortcutInfo info = appList.getItemByType(9);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", CallMenuFragment.class.getName());
					// Commands 14 to 16 post the notification whether or not notifications are
					// enabled. Only the flag differs: ongoing when enabled, auto-cancel otherwise.
					Notification not = NotificationHelper.createNotification(
							context, R.string.app_name, 2131558415, intent, "channel_id");
					if (NotificationHelper.isNotificationEnabled(context)) {
						not.flags = Notification.FLAG_ONGOING_EVENT;
					} else {
						not.flags = Notification.FLAG_AUTO_CANCEL;
					}
					NotificationHelper.showNotification(context, not);
					// The label comes from the same resource as the notification text, and the
					// package and class come from the type 9 item. The intent, however, named
					// CallMenuFragment as its class.
					currentApp = new ShortcutInfo(context.getResources().getString(2131558415), info.getPackageName(), info.getClassName(), 19);
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 15 : {
					ShortcutInfo info = appList.getItemByType(0);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", ScreenSwitcher.class.getName());
					Notification not = NotificationHelper.createNotification(
							context, R.string.app_name, 2131558605, intent, "channel_id");
					if (NotificationHelper.isNotificationEnabled(context)) {
						not.flags = Notification.FLAG_ONGOING_EVENT;
					} else {
						not.flags = Notification.FLAG_AUTO_CANCEL;
					}
					NotificationHelper.showNotification(context, not);
					// The synthetic shortcut uses ScreenSwitcher as its class, matching the
					// intent, with 17 as its last argument.
					currentApp = new ShortcutInfo(context.getResources().getString(2131558605), info.getPackageName(),
							ScreenSwitcher.class.getName(), 17);
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 16 : {
					ShortcutInfo info = appList.getItemByType(0);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", PrimaryNavigator.class.getName());
					Notification not = NotificationHelper.createNotification(
							context, R.string.app_name, 2131558601, intent, "channel_id");
					if (NotificationHelper.isNotificationEnabled(context)) {
						not.flags = Notification.FLAG_ONGOING_EVENT;
					} else {
						not.flags = Notification.FLAG_AUTO_CANCEL;
					}
					NotificationHelper.showNotification(context, not);
					// The synthetic shortcut uses PrimaryNavigator as its class, with 18 as its
					// last argument.
					currentApp = new ShortcutInfo(context.getResources().getString(2131558601), info.getPackageName(),
							PrimaryNavigator.class.getName(), 18);
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				case 17 : {
					// Reads the same type 9 item as command 14, but keeps its real label and class
					// and becomes currentApp directly.
					ShortcutInfo info = appList.getItemByType(9);
					intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
					intent.putExtra("TANDEM_APPLICATION_ACTION", "com.draratro.evc.app.launcher.action.book");
					intent.putExtra("TANDEM_APPLICATION_NAME", info.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", info.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", info.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", info.getClassName());
					if (NotificationHelper.isNotificationEnabled(context)) {
						Notification not = NotificationHelper.createNotification(
								context, R.string.app_name, 2131558415, intent, "channel_id");
						not.flags = Notification.FLAG_ONGOING_EVENT;
						NotificationHelper.showNotification(context, not);
					}
					currentApp = info;
					context.sendBroadcast(intent);
					forwardIntent(intent);
					break;
				}
				default : {
					// Command 3 and anything above 17 only get the notification cancel and the
					// pendingApp reset done above.
					break;
				}
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Desc: Show or hide the toast message and notify the handlers
	 */
	private void handleToast(PacketMessage message) {
		// Only the front task is examined. A toast is drawn only when that task's root is not
		// TandemActivity; inside the launcher the message is just forwarded.
		ActivityManager.RunningTaskInfo taskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(2).get(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& !taskInfo.baseActivity.getClassName().equals(TandemActivity.class.getName())) {
			String text = message.getText();
			if (message.isEnabled()) {
				// Inflated from a numeric layout id with no parent, and its text view is looked up
				// by a numeric id.
				View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131361847, null);
				((TextView) view.findViewById(2131230775)).setText(text);
				// A newer message replaces an older toast instead of queueing behind it.
				if (toast != null) {
					toast.cancel();
				}
				toast = new Toast(context);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(view);
				toast.show();
			} else if (toast != null) {
				toast.cancel();
			}
		}
		// Every handler gets the message through sendTrack whether or not a toast was drawn.
		for (AppEventHandler element : listeners) {
			element.sendTrack(message);
		}
	}

	/**
	 * Desc: Start a web or YouTube search with the text of the current application
	 */
	private void handleSearch(StatePacket packet) {
		// Only icon types 1, 3, 6, 7 and 8 supply search text, and a null currentApp or any other
		// type returns. getTextForType returns null in this class, so isEmpty stops the search
		// unless that method is overridden.
		if (currentApp != null) {
			String text;
			switch (currentApp.getIconType()) {
				case 1 : {
					text = getTextForType(1);
					break;
				}
				case 3 : {
					text = getTextForType(3);
					break;
				}
				case 6 : {
					text = getTextForType(6);
					break;
				}
				case 7 : {
					text = getTextForType(7);
					break;
				}
				case 8 : {
					text = getTextForType(8);
					break;
				}
				default : {
					return;
				}
			}
			if (!TextUtils.isEmpty(text)) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// State 0 starts a web search and state 1 a search limited to the YouTube package,
				// both with the text in the query extra; any other state returns. An
				// ActivityNotFoundException from startActivity is not caught here, and
				// dispatchCommand only catches ClassCastException.
				switch (packet.getState()) {
					case 0 : {
						intent.setAction(Intent.ACTION_WEB_SEARCH);
						intent.putExtra("query", text);
						break;
					}
					case 1 : {
						intent.setAction(Intent.ACTION_SEARCH);
						intent.setPackage("com.google.android.youtube");
						intent.putExtra("query", text);
						break;
					}
					default : {
						return;
					}
				}
				if (context != null) {
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Desc: Update the level of the current control state
	 */
	private void handleVolume(SelectRecord record) {
		// Selections 1 to 8 become the level directly and anything else, such as 0 or 9, becomes
		// 1. getCurrentControlState returns null in this class, so nothing changes unless it is
		// overridden.
		Shortcut state = getCurrentControlState();
		if (state != null) {
			switch (record.getSelection()) {
				case 1 : {
					state.setLevel(1);
					break;
				}
				case 2 : {
					state.setLevel(2);
					break;
				}
				case 3 : {
					state.setLevel(3);
					break;
				}
				case 4 : {
					state.setLevel(4);
					break;
				}
				case 5 : {
					state.setLevel(5);
					break;
				}
				case 6 : {
					state.setLevel(6);
					break;
				}
				case 7 : {
					state.setLevel(7);
					break;
				}
				case 8 : {
					state.setLevel(8);
					break;
				}
				default : {
					state.setLevel(1);
					break;
				}
			}
			sendControlState(state);
		}
	}

	/**
	 * Desc: Update the flags of the current control state
	 */
	private void handleAudioState(FlagRecord record) {
		Shortcut state = getCurrentControlState();
		if (state != null) {
			// Only a value of exactly 1 sets a flag, so 0, 2 or any other value clears it; the two
			// flags are decided independently.
			switch (record.getFirstFlag()) {
				case 1 : {
					state.setFirstFlag(true);
					break;
				}
				default : {
					state.setFirstFlag(false);
					break;
				}
			}
			switch (record.getSecondFlag()) {
				case 1 : {
					state.setSecondFlag(true);
					break;
				}
				default : {
					state.setSecondFlag(false);
					break;
				}
			}
			sendControlState(state);
		}
	}

	/**
	 * Desc: Build the control state of the connected device
	 */
	private void handleConnectRequest(ItemListRecord record) {
		// Logged at error level although it marks a normal request.
		Logger.error("TS_APP_DEB", "NotifyConnectReq().");
		// getTitle supplies the Bluetooth address. getRemoteDevice throws IllegalArgumentException
		// for an invalid address, and the catch then reports a null state.
		String address = getTitle();
		try {
			BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			Shortcut state;
			// An existing state object is reused and overwritten field by field; only when none
			// exists is a new Shortcut made. The level is reset to 0 on each connect.
			if (getCurrentControlState() == null) {
				state = new Shortcut();
			} else {
				state = getCurrentControlState();
			}
			state.setFlags(record.getSequence());
			state.setMode(record.getStatus());
			state.setLevel(0);
			state.setDeviceName(remoteDevice.getName());
			state.setItems(record.getItems());
			state.setAddress(address);
			sendControlState(state);
			// The launcher items are rebuilt from the device's sources before close() sends the
			// control-status command.
			LauncherManager.getInstance(context).rebuildItems(context, state.getItems());
			// close() sends the control-status command last, after the state is reported and the
			// items are rebuilt.
			close();
		} catch (IllegalArgumentException e) {
			sendControlState((Shortcut) null);
		}
	}

	/**
	 * Desc: Handle application notify command
	 */
	private void handleAppNotify(SetModePacket packet) {
		// shouldSkipNotify returns false here. When an override returns true, the packet only
		// clears transitionPending and nothing else runs.
		if (shouldSkipNotify(packet)) {
			transitionPending = false;
		} else {
			// Mode 0 goes straight to the handlers; 12 to 14 turn the speaker off and then go to
			// the handlers. Listed launch modes broadcast LAUNCH for an item, and every other
			// mode, including 3, is only logged.
			switch (packet.getMode()) {
				case 0 : {
					for (AppEventHandler element : listeners) {
						element.sendZone(packet);
					}
					break;
				}
				case 1 :
				case 2 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				case 8 :
				case 9 :
				case 10 :
				case 11 :
				case 16 :
				case 17 :
				case 18 :
				case 19 : {
					Intent intent = new Intent();
					intent.setAction("com.draratro.evc.app.launcher.action.LAUNCH");
					// Modes 1 to 10 pick item type mode minus one, and 17 to 19 pick 10 to 12.
					// Modes 11 and 16 reach the inner default, so currentApp keeps its old value
					// and that shortcut is broadcast.
					switch (packet.getMode()) {
						case 1 :
							currentApp = appList.getItemByType(0);
							break;
						case 2 :
							currentApp = appList.getItemByType(1);
							break;
						case 3 :
							currentApp = appList.getItemByType(2);
							break;
						case 4 :
							currentApp = appList.getItemByType(3);
							break;
						case 5 :
							currentApp = appList.getItemByType(4);
							break;
						case 6 :
							currentApp = appList.getItemByType(5);
							break;
						case 7 :
							currentApp = appList.getItemByType(6);
							break;
						case 8 :
							currentApp = appList.getItemByType(7);
							break;
						case 9 :
							currentApp = appList.getItemByType(8);
							break;
						case 10 :
							currentApp = appList.getItemByType(9);
							break;
						case 17 :
							currentApp = appList.getItemByType(10);
							break;
						case 18 :
							currentApp = appList.getItemByType(11);
							break;
						case 19 :
							currentApp = appList.getItemByType(12);
							break;
						default :
							break;
					}
					// A lookup miss leaves currentApp null and skips the broadcast; the speaker
					// check after the switch then hits the caught NullPointerException.
					if (currentApp == null) {
						Logger.error("TS_APP_DEB", "NotifyAppNotify() Broadcast Action faild.");
						break;
					}
					Logger.debug("TS_APP_DEB", Logger.callerMethodName() + " " + currentApp.getLabel());
					intent.putExtra("TANDEM_APPLICATION_NAME", currentApp.getLabel());
					intent.putExtra("TANDEM_APPLICATION_TYPE", currentApp.getIconType());
					intent.putExtra("TANDEM_APPLICATION_PACKAGE", currentApp.getPackageName());
					intent.putExtra("TANDEM_APPLICATION_CLASS", currentApp.getClassName());
					intent.putExtra("TANDEM_APPLICATION_ACTION", Intent.ACTION_VIEW);
					context.getApplicationContext().sendBroadcast(intent);
					break;
				}
				case 12 :
				case 13 :
				case 14 : {
					AudioUtils.disableSpeaker(context);
					for (AppEventHandler element : listeners) {
						element.sendZone(packet);
					}
					break;
				}
				default : {
					Logger.error("TS_APP_DEB", "NotifyAppNotify()" + packet.getMode());
					break;
				}
			}
			// Runs for every mode. When currentApp is not selected and the session state is
			// neither 1 nor 4, the speaker is turned off.
			try {
				if (!currentApp.isSelected()) {
					int state = SessionManager.getInstance().getState();
					if (state != 1 && state != 4) {
						AudioUtils.disableSpeaker(context);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	private void setCurrentApp(ShortcutInfo app) {
		// currentApp and the SessionManager session are updated together here, and the pending
		// transition is cleared.
		currentApp = app;
		SessionManager.getInstance().setSession(app);
		
		transitionPending = false;
	}

	private void sendLauncherOnBroadcast() {
		// Sends no broadcast itself. It cancels the current notification and, when notifications
		// are enabled, posts an ongoing one whose intent carries the LAUNCHER.ON action.
		NotificationHelper.cancelNotification(context);
		
		// The category constant passed to the constructor is overwritten by setAction on the next
		// line.
		Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
		intent.setAction("com.draratro.evc.app.launcher.action.LAUNCHER.ON");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		if ( NotificationHelper.isNotificationEnabled(context) ) {
			Notification not = NotificationHelper.createNotification(
					context, R.string.app_name, R.string.done, intent, "channel_id");
			not.flags = Notification.FLAG_ONGOING_EVENT;
			NotificationHelper.showNotification(context, not);
		}
	}

	private void notifyTopItemNum() {
		LevelQueryCommand cmdCount;
		int counter = 0;

		if (appList == null) {
			Logger.error("TS_APP_DEB", "NotifyReqTopItemNum() mApplicationListController is Null.");
		} else {
			// Replies with the number of main items. After release() appList is null, so only the
			// error is logged.
			counter = appList.getMainItemCount();

			cmdCount = new LevelQueryCommand();
			cmdCount.setValue(counter);
			sendItemCount(cmdCount);
		}
	}

	public void release() {
		// Runs first because it still needs the context. A second release() would reach it with a
		// null context.
		unregisterPhoneListener();
		listeners.clear();
		// Afterwards setHandler, removeHandler and every forwarding loop would dereference null,
		// so release() must be the final call.
		listeners = null;
		appList = null;
		currentApp = null;
		pendingApp = null;
		context = null;
	}

	@Override
	public void setStatus(int playstatus) {
		// Only play status 1 is acted on, by reporting input source 16; other values are ignored.
		switch (playstatus) {
			case 1 : {
				sendPlaySource(16);
				break;
			}
			default : {
				break;
			}
		}
	}

	@Override
	public void showMessage(int type, String text) {
		// Message types 1 to 5 become codes 0 to 4 (for example, type 3 sends code 2); any other
		// type keeps code 5.
		int code = 5;
		switch (type) {
			case 1 : {
				code = 0;
				break;
			}
			case 2 : {
				code = 1;
				break;
			}
			case 3 : {
				code = 2;
				break;
			}
			case 4 : {
				code = 3;
				break;
			}
			case 5 : {
				code = 4;
				break;
			}
			default :
				break;
		}
		TextCodeMessage cmd = new TextCodeMessage();
		cmd.setCode(code);
		cmd.setText(text);
		broadcastCommand(cmd);
	}

	/**
	 * Does nothing in this class.
	 */
	@Override
	public void connectDevice(BluetoothDevice device) {
	}

	public void sendPlayerApp(TextNotifyCommand cmd) {
		// This method and the next two are thin wrappers over broadcastCommand.
		broadcastCommand(cmd);
	}

	public void sendItemCount(LevelQueryCommand cmd) {
		broadcastCommand(cmd);
	}

	public void sendTopItemReply(ChannelTextCommand cmd) {
		broadcastCommand(cmd);
	}

	@Override
	public void setPage(ValueSetCommand pack) {
		broadcastCommand(pack);
	}

	/**
	 * Empty here, so the states built by the volume, audio and connect handlers go nowhere unless
	 * it is overridden.
	 */
	public void sendControlState(Shortcut packet) {
	}

	@Override
	public void selectDevice(ShortcutInfo shortcut) {
		// Only the session changes; currentApp and the device are left alone.
		SessionManager.getInstance().setSession(shortcut);
	}

	@Override
	public void selectDeviceAt(ShortcutInfo sc, int index) {
		TextNotifyCommand cmd = null;

		if (sc == null) {
			Logger.error("TS_APP_DEB", "SelectPlayerApp() ApplicationInfo is Null.");
		} else {
			cmd = new TextNotifyCommand();
			// The level defaults to the item's first position in the main list.
			cmd.setLevel(appList.indexOfMainItem(sc));
			int type = 15;
			// Icon types 0 to 8 map one higher and 9 becomes 0, but 12 to 15 become 10, 12, 13 and
			// 14; other types become 15. For example, icon type 13 sends mode 12 here but type 11
			// from handleSelectApp.
			switch (sc.getIconType()) {
				case 0 : {
					type = 1;
					break;
				}
				case 1 : {
					type = 2;
					// A first and last index that differ mean the shortcut appears twice. The
					// caller's index then replaces the first-match level, so the right entry is
					// named.
					if ( appList.indexOfMainItem(sc) !=  appList.lastIndexOfMainItem(sc)  ) {
						// 2 apps map to the same type. In this case specify the position of the app via index
						Logger.error("TS_APP_DEB", "JIRA-TANDEM2-219");
						cmd.setLevel(index);
					}
					break;
				}
				case 2 : {
					type = 3;
					break;
				}
				case 3 : {
					type = 4;
					break;
				}
				case 4 : {
					type = 5;
					break;
				}
				case 5 : {
					type = 6;
					break;
				}
				case 6 : {
					type = 7;
					break;
				}
				case 7 : {
					type = 8;
					break;
				}
				case 8 : {
					type = 9;
					break;
				}
				case 9 : {
					type = 0;
					break;
				}
				case 12 : {
					type = 10;
					break;
				}
				case 13 : {
					type = 12;
					break;
				}
				case 14 : {
					type = 13;
					break;
				}
				case 15 : {
					type = 14;
					break;
				}
				default : {
					type = 15;
					break;
				}
			}
			cmd.setMode(type);
			cmd.setText(sc.getLabel());
			sendPlayerApp(cmd);
		}
	}

	/**
	 * Desc: Set Touch box Handler
	 */
	@Override
	public void setHandler(AppEventHandler interFacer) {
		// Appends without checking for duplicates; removeHandler later removes one occurrence per
		// call.
		listeners.add(interFacer);
	}

	public void sendPlayerCommand(StatusPacket packet) {
		// Clears the flag before sending. Callers that want a pending transition, such as
		// switchToApp and launchCurrentApp, set it again after this call.
		transitionPending = false;
		broadcastCommand((CommandPacket) packet);
	}

	/**
	 * Desc: Set Current Application Status New implementation for Connection 
	 * State and command profile commands
	 */
	@Override
	public void setStatusListener(AppControlStatus status) {
		// A non-UNKNOWN status is ignored while getTitle is empty, and getTitle returns null in
		// this class. A status equal to launcherStatus is also dropped. Otherwise the switch
		// decides whether to store the status and whether to send a DualModeMessage.
		Logger.debug("TS_APP_DEB", "ChangeLauncherStatus()");

		/** Check if a device is connected */
		if (TextUtils.isEmpty(getTitle()) && !status.equals(AppControlStatus.APP_CONTROL_LAUNCHER_STATUS_UNKNOWN)) {
			Logger.debug("TS_APP_DEB", "UnknownDevice");
		} else if (launcherStatus.equals(status)) {
			/** State has not changed */
		} else {
			boolean isLauncherResponse = false;
			DualModeMessage cmd = new DualModeMessage();

			Logger.info("TS_APP_DEB", launcherStatus.name() + " " + "\u2192" + " " + status.name());

			// firstMode is 2 for the foreground statuses and 1 for the background ones. secondMode
			// is 1 for launcher-top, 2 for top-menu and application-setting, and 3 for
			// sound-setting. The device-list statuses and UNKNOWN are stored without sending
			// anything.
			switch (status) {
				case APP_CONTROL_LAUNCHER_STATUS_UNKNOWN : {
					launcherStatus = AppControlStatus.APP_CONTROL_LAUNCHER_STATUS_UNKNOWN;

					return;
				} // case APP_CONTROL_LAUNCHER_STATUS_UNKNOWN

				case APP_CONTROL_LAUNCHER_TOP_FOREGROUND : {
					cmd.setSecondMode(1);
					cmd.setFirstMode(2);

					launcherStatus = AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND;
					isLauncherResponse = true;
					break;
				} // case APP_CONTROL_LAUNCHER_TOP_FOREGROUND:

				case APP_CONTROL_LAUNCHER_TOP_BACKGROUND : {
					// LAUNCHER_TOP_BACKGROUND is ignored after any of these five menu or setting
					// statuses. launcherStatus then stays as it was, so the same request is
					// evaluated again next time instead of being dropped as a repeat.
					if ( !((launcherStatus == AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND)
							|| (launcherStatus == AppControlStatus.APP_CONTROL_TOP_MENU_BACKGROUND)
							|| (launcherStatus == AppControlStatus.APP_CONTROL_APPLICATION_SETTING_BACKGROUND)
							|| (launcherStatus == AppControlStatus.APP_CONTROL_SOUND_SETTING_FOREGROUND)
							|| (launcherStatus == AppControlStatus.APP_CONTROL_SOUND_SETTING_BACKGROUND))) {
						cmd.setSecondMode(1);
						cmd.setFirstMode(1);

						launcherStatus = AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND;
						isLauncherResponse = true;
					}

					break;
				} // case APP_CONTROL_LAUNCHER_TOP_BACKGROUND:

				case APP_CONTROL_TOP_MENU_FOREGROUND : {

					// Coming from APPLICATION_SETTING_FOREGROUND, the status is stored silently
					// with no command sent. The application-setting case below does the same in
					// the other direction.
					if ( launcherStatus == AppControlStatus.APP_CONTROL_APPLICATION_SETTING_FOREGROUND ) {
						launcherStatus = AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND;
						return;
					}

					cmd.setSecondMode(2);
					cmd.setFirstMode(2);

					launcherStatus = AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND;
					isLauncherResponse = true;
					break;
				} // case APP_CONTROL_TOP_MENU_FOREGROUND:

				case APP_CONTROL_TOP_MENU_BACKGROUND : {
					// Background statuses are refused while the launcher itself is in the
					// background.
					if (launcherStatus != AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND) {
						cmd.setSecondMode(2);
						cmd.setFirstMode(1);

						launcherStatus = AppControlStatus.APP_CONTROL_TOP_MENU_BACKGROUND;
						isLauncherResponse = true;
					}

					break;
				} // case APP_CONTROL_TOP_MENU_BACKGROUND:

				case APP_CONTROL_APPLICATION_SETTING_FOREGROUND : {
					if ( launcherStatus != AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND ) {

						if (launcherStatus == AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND)
						{
							launcherStatus = AppControlStatus.APP_CONTROL_APPLICATION_SETTING_FOREGROUND;
							return;
						}

						cmd.setSecondMode(2);
						cmd.setFirstMode(2);

						launcherStatus = AppControlStatus.APP_CONTROL_APPLICATION_SETTING_FOREGROUND;
						isLauncherResponse = true;
					}

					break;
				} // case APP_CONTROL_APPLICATION_SETTING_FOREGROUND:

				case APP_CONTROL_APPLICATION_SETTING_BACKGROUND : {
					if (launcherStatus != AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND) {
						cmd.setSecondMode(2);
						cmd.setFirstMode(1);

						launcherStatus = AppControlStatus.APP_CONTROL_APPLICATION_SETTING_BACKGROUND;
						isLauncherResponse = true;
					}

					break;
				} // case APP_CONTROL_APPLICATION_SETTING_BACKGROUND:

				case APP_CONTROL_DEVICE_LIST_FOREGROUND : {
					launcherStatus = AppControlStatus.APP_CONTROL_DEVICE_LIST_FOREGROUND;
					break;
				}

				case APP_CONTROL_DEVICE_LIST_BACKGROUND : {
					launcherStatus = AppControlStatus.APP_CONTROL_DEVICE_LIST_BACKGROUND;
					break;
				}

				case APP_CONTROL_SOUND_SETTING_FOREGROUND : {
					cmd.setSecondMode(3);
					cmd.setFirstMode(2);

					launcherStatus = AppControlStatus.APP_CONTROL_SOUND_SETTING_FOREGROUND;
					isLauncherResponse = true;
					break;
				} // case APP_CONTROL_SOUND_SETTING_FOREGROUND:

				case APP_CONTROL_SOUND_SETTING_BACKGROUND : {
					if (launcherStatus != AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND) {
						cmd.setSecondMode(3);
						cmd.setFirstMode(1);

						launcherStatus = AppControlStatus.APP_CONTROL_SOUND_SETTING_BACKGROUND;
						isLauncherResponse = true;
					}

					break;
				} // case APP_CONTROL_SOUND_SETTING_BACKGROUND:
			} // switch(status)

			// Only transitions that set this flag reach the device; silent updates and refused
			// transitions send nothing.
			if (isLauncherResponse) {
				broadcastCommand(cmd);
			}
		}
	}

	/**
	 * Desc: Listen for commands received from callback's FW
	 */
	public void dispatchCommand(CommandPacket packet) {
		try {
			// Each command number expects a fixed packet class, for example 19 expects a
			// StatusQueryCommand. Numbers not listed, such as 1, 8 or 26, are only logged.
			switch (packet.getCommand()) {
				case 0 : {
					handleConnectRequest((ItemListRecord) packet);
					break;
				}
				case 2 : {
					handleVolume((SelectRecord) packet);
					break;
				}
				case 7 : {
					handleAudioState((FlagRecord) packet);
					break;
				}
				case 9 : {
					handleLauncherStatusCommand((ModeMessage) packet);
					break;
				}
				case 10 : {
					notifyTopItem((OnOffMessage) packet);
					break;
				}
				case 12 : {
					notifyTopItemNum();
					break;
				}
				case 14 : {
					handleReqTopItem((ModeValueCommand) packet);
					break;
				}
				case 16 : {
					notifyItem((ValueCommand) packet);
					break;
				}
				case 17 : {
					notifyList((ToggleCommand) packet);
					break;
				}
				case 19 : {
					handleSelectApp((StatusQueryCommand) packet);
					break;
				}
				case 22 : {
					handleAppNotify((SetModePacket) packet);
					break;
				}
				case 23 : {
					handleLaunchApp((SignalPacket) packet);
					break;
				}
				case 24 : {
					handleSearch((StatePacket) packet);
					break;
				}
				case 25 : {
					handleToast((PacketMessage) packet);
					break;
				}
				default : {
					Logger.debug("TS_APP_DEB", "Unknown Command Type ");
				}
			}
		}
		catch (ClassCastException e) {
			/* Intercept Exception */
			Logger.debug("TS_APP_DEB", "Cast Error :" + e);
		}
	}

	/**
	 * Hook for subclasses; returning false here means every notify packet is processed.
	 */
	protected boolean shouldSkipNotify(SetModePacket packet) {
		return false;
	}

	/**
	 * Desc: Initialize the launcher state.
	 */
	public void reset() {
		// Clears launcher state but keeps the context, handlers, item list and phone listener,
		// unlike release().
		currentApp = null;
		pendingApp = null;
		launcherStatus = AppControlStatus.APP_CONTROL_LAUNCHER_STATUS_UNKNOWN;
		transitionPending = false;
	}

	/**
	 * Desc: Send the input source type
	 */
	public void sendPlaySource(int inputSource) {
		InputSourceCommand cmd = new InputSourceCommand();
		cmd.setInputSource(inputSource);
		broadcastCommand(cmd);
	}

	public void changePlayerApp(ShortcutInfo app) {

		StatusPacket packet = null;
		int listIndex = -1;

		if (app == null) {
			Logger.error("TS_APP_DEB", "ChangePlayerApp() ApplicationInfo is Null.");
		} else {
			packet = new StatusPacket();

			// The code is the item's first position in the main list. Types 16 to 18 then override
			// it with 0, and a duplicated icon type 1 with 255.
			listIndex = appList.indexOfMainItem(app);
			packet.setCode(listIndex);

			// Same numbering as handleSelectApp for icon types 0 to 9 and 12 to 15. Types 10 and
			// 11 fall to 31 here, and 16, 17 and 18 become 16, 18 and 19; for example, icon type
			// 17 sends type 18 with code 0.
			switch (app.getIconType()) {
				case 0 : {
					packet.setType(1);
					break;
				}
				case 1 : {
					packet.setType(2);
					if ( appList.indexOfMainItem(app) !=  appList.lastIndexOfMainItem(app)  ) {
						// 2 apps map to the same type. 
						Logger.error("TS_APP_DEB", "JIRA-TANDEM2-220");
						packet.setCode(255);
					}
					break;
				}
				case 2 : {
					packet.setType(3);
					break;
				}
				case 3 : {
					packet.setType(4);
					break;
				}
				case 4 : {
					packet.setType(5);
					break;
				}
				case 5 : {
					packet.setType(6);
					break;
				}
				case 6 : {
					packet.setType(7);
					break;
				}
				case 7 : {
					packet.setType(8);
					break;
				}
				case 8 : {
					packet.setType(9);
					break;
				}
				case 9 : {
					packet.setType(0);
					break;
				}
				case 12 : {
					packet.setType(10);
					break;
				}
				case 13 : {
					packet.setType(11);
					break;
				}
				case 14 : {
					packet.setType(12);
					break;
				}
				case 15 : {
					packet.setType(13);
					break;
				}
				case 16 : {
					packet.setType(16);
					packet.setCode(0);
					break;
				}
				case 17 : {
					packet.setType(18);
					packet.setCode(0);
					break;
				}
				case 18 : {
					packet.setType(19);
					packet.setCode(0);
					break;
				}
				default : {
					packet.setType(31);
					break;
				}
			}

			packet.setFlag(true);
			packet.setText(app.getLabel());
			sendPlayerCommand(packet);
		}
	}

	@Override
	public void removeHandler(AppEventHandler remove) {
		// ArrayList.remove drops only the first matching entry; removing a handler that is not in
		// the list changes nothing.
		listeners.remove(remove);
	}

	@Override
	public void removeView(StatusPacket packet) {
		transitionPending = false;
		// With a session state other than 0, packet types 4 and 2 both make the main item at the
		// packet's code the session. The packet is forwarded in every case.
		if (SessionManager.getInstance().getState() != 0) {
			if (packet.getType() == 4)
			{
				SessionManager.getInstance().setSession(appList.getMainItemAt(packet.getCode()));
			} else if (packet.getType() == 2)
			{
				SessionManager.getInstance().setSession(appList.getMainItemAt(packet.getCode()));
			}
		}

		broadcastCommand(packet);
	}

	/**
	 * Hook for subclasses that deliver commands to the device.
	 */
	protected void broadcastCommand(CommandPacket cmd) {
	}

	/**
	 * Map application type to the internal system type.
	 */
	protected int mapPlaySourceType(int contentType) {
		// Starts at 16, which content types 10 and 11 keep. Types 0 to 8 map one higher, 9 becomes
		// 11, 12 becomes 10, 13 to 15 become 17 to 19, 16 becomes 0, 17 and 18 become 13 and 14,
		// and 19 becomes 12. Anything else becomes 15.
		int applicationType = 16;

		switch (contentType) {
			case 0 : {
				applicationType = 1;
				break;
			}
			case 1 : {
				applicationType = 2;
				break;
			}
			case 2 : {
				applicationType = 3;
				break;
			}
			case 3 : {
				applicationType = 4;
				break;
			}
			case 4 : {
				applicationType = 5;
				break;
			}
			case 5 : {
				applicationType = 6;
				break;
			}
			case 6 : {
				applicationType = 7;
				break;
			}
			case 7 : {
				applicationType = 8;
				break;
			}
			case 8 : {
				applicationType = 9;
				break;
			}
			case 9 : {
				applicationType = 11;
				break;
			}
			case 10 :
			case 11 : {
				break;
			}
			case 12 : {
				applicationType = 10;
				break;
			}
			case 13 : {
				applicationType = 17;
				break;
			}
			case 14 : {
				applicationType = 18;
				break;
			}
			case 15 : {
				applicationType = 19;
				break;
			}
			case 16 : {
				applicationType = 0;
				break;
			}
			case 17 : {
				applicationType = 13;
				break;
			}
			case 18 : {
				applicationType = 14;
				break;
			}
			case 19 : {
				applicationType = 12;
				break;
			}
			default : {
				applicationType = 15;
				break;
			}
		}
		return applicationType;
	}

	public void onResume() {
	}

	/**
	 * Desc: Switch back to another app, and restore a state if necessary
	 * for example, if comming from app list to one of the apps, we need
	 * to restore the status of the previously selected app
	 */
	
	public void switchToApp(ShortcutInfo item) {
		// item must not be null, since its icon type is read at once.
		StatusPacket packet = new StatusPacket();
		int app_code;

		// Same numbering as handleSelectApp, except that icon types 10 and 11 both send type 15
		// and save currentApp as pendingApp before it is replaced.
		switch (item.getIconType()) {
			case 0 : {
				packet.setType(1);
				break;
			}
			case 1 : {
				packet.setType(2);
				break;
			}
			case 2 : {
				packet.setType(3);
				break;
			}
			case 3 : {
				packet.setType(4);
				break;
			}
			case 4 : {
				packet.setType(5);
				break;
			}
			case 5 : {
				packet.setType(6);
				break;
			}
			case 6 : {
				packet.setType(7);
				break;
			}
			case 7 : {
				packet.setType(8);
				break;
			}
			case 8 : {
				packet.setType(9);
				break;
			}
			case 9 : {
				packet.setType(0);
				break;
			}
			case 10 : {
				packet.setType(15);
				pendingApp = currentApp;
				break;
			}
			case 11 : {
				packet.setType(15);
				pendingApp = currentApp;
				break;
			}
			case 12 : {
				packet.setType(10);
				break;
			}
			case 13 : {
				packet.setType(11);
				break;
			}
			case 14 : {
				packet.setType(12);
				break;
			}
			case 15 : {
				packet.setType(13);
				break;
			}
			default : {
				packet.setType(31);
				break;
			}
		}
		app_code = appList.indexOfMainItem(item);
		packet.setFlag(true);
		packet.setText(item.getLabel());
		packet.setCode(app_code);

		// currentApp changes before the packet is sent. transitionPending is set only after
		// sendPlayerCommand has cleared it, which leaves it true when the method returns.
		setCurrentApp(item);
		sendPlayerCommand(packet);
		transitionPending = true;
	}

	/**
	 * Desc: Get play source type
	 */
	protected int getPlaySourceType() {
		int type = 15;

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.draratro.evc.app.launcher.playsourcechange");

			// With a null receiver, registerReceiver registers nothing and returns the last sticky
			// broadcast for the action, or null if there is none.
			Intent intent = context.registerReceiver(null, filter);
			
			// A null intent, or a null context after release(), raises a NullPointerException that
			// is caught, so the result stays 15. A broadcast without the extra also yields 15.
			type = intent.getIntExtra("com.draratro.evc.app.launcher.playsourcetype", 15);
		}
		catch (NullPointerException e) {
		}

		return type;
	}

	public String getTextForType(int type) {
		// Returns null in this class, which keeps handleSearch from starting any search.
		return null;
	}

	@Override
	public ArrayList<ShortcutInfo> getDeviceList() {
		// The store is initialised again on every request before the main items are returned.
		appList.initStore(context);
		return appList.getMainItems();
	}

	/**
	 * Desc: Start Default Application
	 */
	@Override
	public void start() {
		// Sends type 15 with a fixed text and no code, then saves currentApp so restorePendingApp
		// can return to it. stop() sends the same packet without saving anything.
		StatusPacket packet = new StatusPacket();
		packet.setType(15);
		packet.setFlag(true);
		packet.setText("MailRead");
		sendPlayerCommand(packet);
		
		pendingApp = currentApp;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void stop() {
		StatusPacket packet = new StatusPacket();
		packet.setType(15);
		packet.setFlag(true);
		packet.setText("MailRead");
		sendPlayerCommand(packet);
	}

	/**
	 * Desc: If we were running an app before launch, switch back to runnning that app.
	 */
	public void restorePendingApp() {
		// A saved pending shortcut takes priority over currentApp and is consumed either way. If
		// both are null, the type 0 item is used, and changePlayerApp only logs when that lookup
		// also finds nothing.
		if (pendingApp != null) {
			currentApp = pendingApp;
		}
		pendingApp = null;
		// if no app was selected
		if (currentApp == null) {
			currentApp = appList.getItemByType(0);
		}
		changePlayerApp(currentApp);
	}

	@Override
	public void refresh() {
		// Same fallback as restorePendingApp, but it ignores pendingApp and reports the current
		// shortcut again.
		if (currentApp == null) {
			currentApp = appList.getItemByType(0);
		}
		changePlayerApp(currentApp);
	}

	/**
	 * Desc: Launch the current application
	 */
	public void launchCurrentApp() {
		if (currentApp == null) {
			currentApp = appList.getItemByType(0);
		}

		try {
			// The speaker turns on only for a navigation session when the current icon type is not
			// 9. A null session or shortcut is caught, and the app is still reported below.
			if ((SessionManager.getInstance().getSession().isSelectedNavigation() == true) && (currentApp.getIconType() != 9)) {
				AudioUtils.enableSpeaker(context);
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}

		changePlayerApp(currentApp);
		// Set after changePlayerApp, whose sendPlayerCommand clears the flag, so it stays true.
		transitionPending = true;
	}

	public void showLauncherOn() {
		sendLauncherOnBroadcast();
	}

	public void sendMenuCommand() {
		// Sends an EmptyCommand through broadcastCommand with no fields set.
		EmptyCommand cmd = new EmptyCommand();
		broadcastCommand(cmd);
	}

	@Override
	public void close() {
		// Reads the control-status preference as a string. If it is stored as a boolean, getString
		// throws ClassCastException, and the catch rewrites it as the matching string in one
		// commit.
		InvertedModeMessage cmd = new InvertedModeMessage();
		SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
		String controlStatus = context.getResources().getString(R.string.control_status_default);
		try {
			controlStatus = defaultPref.getString(context.getResources().getString(R.string.launcher_control_status), context.getResources().getString(R.string.control_status_default));
		} catch (java.lang.ClassCastException e) {
			// Older versions stored this preference as a boolean
			boolean isCacoonOn = defaultPref.getBoolean(context.getString(R.string.launcher_control_status), false);
			SharedPreferences.Editor edit = defaultPref.edit();
			edit.remove(context.getString(R.string.launcher_control_status));
			if (isCacoonOn) {
				controlStatus = context.getString(R.string.control_status_cacooon);
			} else {
				controlStatus = context.getString(R.string.control_status_cacooooooooon_off);
			}
			edit.putString(context.getString(R.string.launcher_control_status), controlStatus);
			edit.commit();
		}
		// The off string and any unrecognised string both give mode 0, the cacooon string gives 1,
		// and the manual string gives 2.
		if (controlStatus.equals(context.getResources().getString(R.string.control_status_cacooooooooon_off))) {
			cmd.setMode(0);
		} else {
			cmd.setMode(controlStatus.equals(context.getResources().getString(R.string.control_status_cacooon)) ? 1 : controlStatus.equals(context.getResources().getString(R.string.control_status_manual)) ? 2 : 0);
		}
		broadcastCommand(cmd);
	}

	/**
	 * Desc: Gets the current selected application
	 */
	@Override
	public Shortcut getSelected() {
		// Returns null in this class.
		return null;
	}

	protected boolean isTransitionPending() {
		// Read by subclasses; the fields that change it are listed at its declaration.
		return transitionPending;
	}

	/**
	 * Desc: Mark a transition as pending
	 */
	@Override
	public void hide() {
		// Only marks the transition; no command is sent.
		transitionPending = true;
	}

	public void clearTransitionPending() {
		transitionPending = false;
	}

	@Override
	public String getTitle() {
		// Returns null in this class, so setStatusListener ignores every status except UNKNOWN and
		// handleConnectRequest has no address, unless this is overridden.
		return null;
	}

	/**
	 * Desc: Get Current Application State get current application status in brief
	 */
	public Shortcut getCurrentControlState() {
		// Returns null in this class, so the volume and audio handlers do nothing and a new
		// Shortcut is built on connect.
		return null;
	}

	public void registerPhoneListener() {
		// A second call replaces the field, and unregisterPhoneListener only stops the listener
		// held there, so each register should be paired with a single unregister.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Logger.debug("TS_APP_DEB", Logger.callerMethodName() + Integer.toString(state));

				if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Restore the speaker for navigation once the call is over
					if ((SessionManager.getInstance().getSession() != null) && (SessionManager.getInstance().getSession().isSelectedNavigation() == true)) {
						// At idle the speaker comes back for a navigation session unless the play
						// source type is 11, the same test handleSelectApp uses.
						if (11 != getPlaySourceType()) {
							AudioUtils.enableSpeaker(context);
						}
					}
				} else {
					// Turn the speaker off while a call is ringing or active
					if ((SessionManager.getInstance().getSession() != null) && (SessionManager.getInstance().getSession().isSelectedNavigation() == true)) {
						// Any non-idle state, ringing or off-hook, turns the speaker off for a
						// navigation session.
						AudioUtils.disableSpeaker(context);
					}
				}
			}
		};

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void unregisterPhoneListener() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops the updates for the listener held in the field; the field is then
		// cleared.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		phoneStateListener = null;
	}
}
