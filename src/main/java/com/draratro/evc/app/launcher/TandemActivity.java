/*
 * Runs the launcher's main screen as a small state machine. Broadcast receivers, service
 * callbacks, key events and lifecycle methods turn events into integer-coded StatusMessage
 * objects, and dispatchStatus hands each one to the current BaseState, which does the fragment,
 * dialog and launcher-status work and returns the next state. The three states live in the states
 * list at the index equal to their mode: 0 home, 1 app launch, 2 source select. Messages raised
 * while the screen is not yet resumed go into the single pendingMessage slot and are replayed when
 * onPostResume delivers code 7. Source screens are identified three ways, as play source types
 * from a sticky broadcast, as class names, and as source indices 0 to 14, and the conversion
 * methods here translate between them.
 */
package com.draratro.evc.app.launcher;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.a.r;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.call.BTPhoneActivity;
import com.draratro.evc.app.launcher.call.CallMenuFragment;
import com.draratro.evc.app.launcher.fragment.PrimaryNavigator;
import com.draratro.evc.app.launcher.fragment.ScreenOneHost;
import com.draratro.evc.app.launcher.fragment.ScreenSwitcher;
import com.draratro.evc.app.launcher.fragment.ScreenTwoHost;
import com.draratro.evc.app.launcher.fragment.SecondaryNavigator;
import com.draratro.evc.app.launcher.mailsend.TandemMailSendActivity;
import com.draratro.evc.app.launcher.nowplaying.TandemCdActivity;
import com.draratro.evc.app.launcher.escape.ServiceScreen;
import com.draratro.evc.app.launcher.settings.ActionBarSoundSettingActivity;
import com.draratro.evc.app.launcher.settings.LauncherPreferences;
import com.draratro.evc.app.launcher.settings.SettingsGBActivity;
import com.draratro.evc.app.launcher.settings.SettingsICSActivity;
import com.draratro.evc.app.launcher.sxm.SxmFragment;
import com.draratro.evc.app.launcher.tandem.ExtraControllerFragment;
import com.draratro.evc.app.launcher.tandem.TandemFragmentImpl;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment2;
import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.draratro.evc.app.launcher.util.AudioUtils;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.PermissionUtil;
import com.draratro.evc.app.launcher.util.ReceiverUtil;
import com.draratro.evc.app.launcher.volume.VolumeFragment;

import java.util.ArrayList;

/**
 * Each callback interface implemented here is answered directly in this class, either by
 * dispatching a StatusMessage or by showing, hiding or timing a dialog.
 */
public class TandemActivity extends ActionBarFragmentActivity implements android.support.v4.a.m.c,
		TandemLauncherTopFragment.LauncherStateListener, EulaDialogFragment.EulaListener,
		ImageDialogFragment.DialogCallback, BaseLauncherFragment.ActionHandler,
		BaseMenuFragment.ItemActionHandler, VolumeDialogFragment.VolumeDialogListener {

	/**
	 * Static, so it is shared by every instance; the static initializer seeds it with the class
	 * load time, so a text-read or mail-send launch request within one second of loading is
	 * dropped as well.
	 */
	static long lastLaunchTime;
	/**
	 * Indexed by mode; enterState and onRestoreInstanceState call states.get(mode), so the list
	 * order built in initStates must match each state's setMode value.
	 */
	private ArrayList<BaseState> states;
	/**
	 * One slot only: queueMessage overwrites any message that has not been consumed yet, and
	 * consumePending clears it after the owning state handles it on code 7.
	 */
	private StatusMessage pendingMessage;
	/**
	 * Replaced by dispatchStatus with whatever the state's onMessage returns, and by
	 * onRestoreInstanceState; onCreate sets it to home before anything can dispatch.
	 */
	BaseState currentState;
	private final String tag = getClass().getSimpleName();
	private TandemServiceConnection serviceConnection = new TandemServiceConnection();
	/**
	 * Auto-hide delay for the free draw dialog taken from the last enabled packet; 0 means
	 * backgroundTimeOutCheck starts no timer, so the dialog stays until a disabled packet arrives.
	 */
	private int intervalMs = 0;
	/**
	 * Text of the latest free draw packet; read when the dialog is created and saved across
	 * instance state under "Message".
	 */
	private String freeDrawMessage = "";

	// Hides the volume (1) or free draw (2) dialog when its timer runs out.
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A timeout that fires while the activity is paused is dropped; onPause also clears
			// this handler's queue.
			synchronized (active) {
				if (!active) {
					return;
				}
			}
			if (msg.what == 1) {
				// Message 1 maps to dialog id 3 (volume) and message 2 to dialog id 4 (free draw)
				// in dismissDialogFragment's numbering.
				dismissDialogFragment(3);
			} else if (msg.what == 2) {
				dismissDialogFragment(4);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	private String[] requiredPermissions = {"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	private boolean resumed = true;

	/**
	 * Turns the head unit connect status broadcast into raw handler codes: 1 for connect, 0 for
	 * disconnect or for a missing status extra.
	 */
	private BroadcastReceiver huStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus")) {
				String StCon = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
				if (StCon != null) {
					if (StCon.equals("com.draratro.evc.app.launcher.HU Disconnect")) {
						// Posting through mCallBackHandle keeps the state change on the main
						// looper and behind the active check.
						mCallBackHandle.obtainMessage(0).sendToTarget();
					} else if (StCon.equals("com.draratro.evc.app.launcher.HU Connect")) {
						mCallBackHandle.obtainMessage(1).sendToTarget();
					}
				} else {
					// No data is handled as a disconnect
					mCallBackHandle.obtainMessage(0).sendToTarget();
				}
			}
		}
	};

	/**
	 * Forwards interrupt and launch broadcasts to mCallBackHandle as raw codes 2 and 3, passing
	 * the whole intent as msg.obj so its extras can be read later.
	 */
	private BroadcastReceiver interruptReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.draratro.evc.app.launcher.action.INTERRUPT")) {
				mCallBackHandle.obtainMessage(2, intent).sendToTarget();
			} else if (intent.getAction().equals("com.draratro.evc.app.launcher.action.LAUNCH")) {
				Logger.debug(tag, "Broadcast source launch request");
				mCallBackHandle.obtainMessage(3, intent).sendToTarget();
			}
		}
	};

	/**
	 * Central entry for receiver and service events. Raw codes are translated into StatusMessage
	 * codes before dispatch: raw 0 (disconnect) becomes status 1, raw 1 (connect) becomes status
	 * 0, raw 2 stays 2, and raw 3 becomes 9, 2 or 10 depending on the target. The service
	 * connection posts CONNECT here because onResume binds with this handler.
	 */
	private Handler mCallBackHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Index 2 of the stack trace is the frame calling this method, so the log names the
			// caller.
			Logger.debug(tag, "mCallBackHandle" + Thread.currentThread().getStackTrace()[2].getMethodName()
					+ " What:" + Integer.toString(msg.what));
			try {
				// While paused, queued events are discarded rather than deferred, so nothing
				// changes state until onResume sets active again.
				synchronized (active) {
					if (!active) {
						return;
					}
				}
				switch (msg.what) {
					case 0: {
						// Disconnect path: the state reacts first, then the ongoing notification
						// is refreshed when the preference allows it, and the speaker is turned
						// off.
						StatusMessage message = new StatusMessage();
						message.what = 1;
						dispatchStatus(message);
						if (true == isShowNotificationPref()) {
							showNotification();
						}
						AudioUtils.disableSpeaker(getApplicationContext());
						break;
					}
					case 1: {
						StatusMessage message = new StatusMessage();
						message.what = 0;
						dispatchStatus(message);
						break;
					}
					// The three extras are copied under the keys PACKAGE, CLASS and ACTION, which
					// sourceIndexFromBundle and the states read back.
					case 2: {
						StatusMessage message = new StatusMessage();
						message.what = 2;
						Bundle mBundle = new Bundle();
						Intent i = (Intent) msg.obj;
						String stPackage = i.getStringExtra("TANDEM_APPLICATION_PACKAGE");
						String stClass = i.getStringExtra("TANDEM_APPLICATION_CLASS");
						String stAction = i.getStringExtra("TANDEM_APPLICATION_ACTION");
						mBundle.putString("PACKAGE", stPackage);
						mBundle.putString("CLASS", stClass);
						mBundle.putString("ACTION", stAction);
						message.bundle = mBundle;
						dispatchStatus(message);
						break;
					}
					// Four outcomes: the text-read class becomes code 9 with read type 2, the
					// mail-send class becomes code 9, any other class in this package becomes a
					// source switch (code 2), and anything else becomes an external launch (code
					// 10). A null class or package throws inside this block and the outer catch
					// drops the request.
					case 3: {
						Logger.debug(tag, "handle source launch request");
						StatusMessage message = new StatusMessage();
						Intent pintent = (Intent) msg.obj;
						String idstring = pintent.getStringExtra("TANDEM_APPLICATION_PACKAGE");
						String strClass = pintent.getStringExtra("TANDEM_APPLICATION_CLASS");
						Bundle pBundle = new Bundle();
						if (strClass.equals(TandemTextReadActivity.class.getName())) {
							// Ignore repeated launch requests within one second
							long currentTime = System.currentTimeMillis();
							// Worked example: with lastLaunchTime at 10000, a request at 10600
							// gives 600 < 1000 and is dropped without touching the timestamp; one
							// at 11200 is accepted and becomes the new lastLaunchTime. Text-read
							// and mail-send share this one timestamp.
							if (currentTime - lastLaunchTime < 1000L) {
								return;
							}
							lastLaunchTime = currentTime;
							message.what = 9;
							String appName = pintent.getStringExtra("TANDEM_APPLICATION_NAME");
							// Read type 2 makes launchActivityFromBundle add the
							// tandem_text_read_type extra to the started intent.
							pBundle.putInt("tandem_text_read_type", 2);
							pBundle.putString("PACKAGE", idstring);
							pBundle.putString("CLASS", strClass);
							pBundle.putString("APP_NAME", appName);
							message.bundle = pBundle;
						} else if (strClass.equals(TandemMailSendActivity.class.getName())) {
							long currentTime = System.currentTimeMillis();
							if (currentTime - lastLaunchTime < 1000L) {
								return;
							}
							lastLaunchTime = currentTime;
							message.what = 9;
							String appName = pintent.getStringExtra("TANDEM_APPLICATION_NAME");
							pBundle.putString("PACKAGE", idstring);
							pBundle.putString("CLASS", strClass);
							pBundle.putString("APP_NAME", appName);
							message.bundle = pBundle;
						} else if (idstring.equals(getPackageName())) {
							message.what = 2;
							String stAction = pintent.getStringExtra("TANDEM_APPLICATION_ACTION");
							pBundle.putString("PACKAGE", idstring);
							pBundle.putString("CLASS", strClass);
							pBundle.putString("ACTION", stAction);
							message.bundle = pBundle;
						} else {
							message.what = 10;
							pBundle.putString("PACKAGE", idstring);
							pBundle.putString("CLASS", strClass);
							message.bundle = pBundle;
						}
						dispatchStatus(message);
						break;
					}
					// An empty title is treated as not connected by reposting raw code 0;
					// otherwise the free draw and item handlers are registered (onPause removes
					// them) and status 11 tells the state the service is ready.
					case TandemServiceConnection.ServiceState.CONNECT:
						try {
							if (TextUtils.isEmpty(serviceConnection.getLauncherListener().getTitle())) {
								mCallBackHandle.obtainMessage(0).sendToTarget();
							} else {
								serviceConnection.getLauncherListener().setHandler(freeDrawEventHandler);
								serviceConnection.getDeviceInterface().addEntry(itemEventHandler);
								StatusMessage message = new StatusMessage();
								message.what = 11;
								dispatchStatus(message);
							}
						} catch (IndexOutOfBoundsException ie) {
						}
						break;
					default:
						break;
				}
			} catch (NullPointerException npe) {
			}
		}
	};

	/**
	 * An enabled packet stores its text and interval and then either updates the visible free draw
	 * dialog or creates one; a disabled packet dismisses it.
	 */
	AppEventHandler freeDrawEventHandler = new AppEventHandler() {
		@Override
		public void process(PacketMessage aMessage) {
			if (aMessage.isEnabled()) {
				freeDrawMessage = aMessage.getText();
				intervalMs = aMessage.getValue();
				// If the volume panel is up then don't show the popup.
				if (!isFragmentShown(VolumeDialogFragment.class.getName())) {
					// This visibility check also removes any pending hide message 2, so updating
					// the text cancels the current free draw timeout.
					if (isDialogFragmentVisible(4)) {
						FreeDrawDialog fdd = (FreeDrawDialog) f().a(FreeDrawDialog.class.getName());
						if (fdd != null) {
							fdd.setMessage(freeDrawMessage);
						}
					} else {
						showDialogFragment(4);
					}
				}
			} else {
				dismissDialogFragment(4);
			}
		}
	};

	/**
	 * Pushes the pair from the result into the volume dialog; when no volume dialog exists or the
	 * result has another type, the exception is swallowed and the update is dropped.
	 */
	ItemEventHandler itemEventHandler = new ItemEventHandler() {
		@Override
		public void process(ModeMessage2 mMessage) {
			try {
				Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName());
				ModeMessage2.PairResult iResult = (ModeMessage2.PairResult) mMessage.getResult();
				((VolumeDialogFragment) f().a(VolumeDialogFragment.class.getName()))
						.updateVolumeDisplay(iResult.getFirst(), iResult.getSecond());
			} catch (ClassCastException | IndexOutOfBoundsException | NullPointerException nullEntityException) {
			}
		}
	};

	/**
	 * Set when the settings screen returns; nothing in this class reads it back.
	 */
	boolean returnedFromResult = false;
	/**
	 * Set in onRestart and cleared by the next onResume, which then skips posting
	 * executePostResume.
	 */
	boolean restarted = false;
	/**
	 * Makes executePostResume run at most once per resume even though both onResume and
	 * onPostResume call it; onPause sets it again.
	 */
	boolean postResumePending = true;
	/**
	 * Gates both handlers; true only between onResume and onPause.
	 */
	Boolean active = false;
	Object[] stateClassNames = {HomeState.class.getName(), TandemActivity.AppLaunchState.class.getName(),
			TandemActivity.SourceSelectState.class.getName()};

	static {
		// Runs once when the class loads, before any instance exists, so the smart extras
		// preference is cleared once per process rather than once per activity.
		LauncherPreferences.clearSmartExtrasPref();
		lastLaunchTime = System.currentTimeMillis();
	}

	/**
	 * Request code 16 is what onActivityResult matches to handle the settings result; API 11 and
	 * above opens the ICS variant.
	 */
	private boolean openSettings() {
		Intent settingsIntent = new Intent();
		settingsIntent.setAction(Intent.ACTION_VIEW);
		settingsIntent.setFlags(0);
		if (Build.VERSION.SDK_INT >= 11) {
			settingsIntent.setClass(getApplicationContext(), SettingsICSActivity.class);
		} else {
			settingsIntent.setClass(getApplicationContext(), SettingsGBActivity.class);
		}
		startActivityForResult(settingsIntent, 16);
		return true;
	}

	private boolean launchAudioSettings() {
		Intent settingsIntent = new Intent();
		settingsIntent.setAction(Intent.ACTION_VIEW);
		settingsIntent.setFlags(0);
		settingsIntent.setClass(getApplicationContext(), ActionBarSoundSettingActivity.class);
		startActivity(settingsIntent);
		return true;
	}

	/**
	 * Shows the volume dialog only while the sticky connect status reports a connection; always
	 * returns true so the menu item counts as handled.
	 */
	private boolean showVolume() {
		if (!isNotConnected()) {
			showDialogFragment(3);
		}
		return true;
	}

	/**
	 * Disables the head unit connection, passes the title to getRemoteDevice as a Bluetooth
	 * address (which throws IllegalArgumentException for a malformed address), stops
	 * TandemService, turns the speaker off and finishes.
	 */
	private boolean disconnectAndFinish() {
		serviceConnection.getService().setDisconnectHUEnabled();
		String strAdd = serviceConnection.getLauncherListener().getTitle();
		if (true != TextUtils.isEmpty(strAdd)) {
			BluetoothDevice mBDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strAdd);
			serviceConnection.getLauncherListener().connectDevice(mBDevice);
		}
		serviceConnection.getService().setDisconnectHUEnabled();
		ComponentName service = new ComponentName("com.draratro.evc.app.launcher",
				"com.draratro.evc.app.launcher.TandemService");
		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(service);
		stopService(serviceIntent);
		AudioUtils.disableSpeaker(getApplicationContext());
		finish();
		return true;
	}

	/**
	 * True when f().a(...) returns non-null for any of the five dialog class names; HomeState uses
	 * it so Back closes dialogs before finishing.
	 */
	private boolean isDialogShown() {
		android.support.v4.a.m fm = f();
		return fm.a(DisconnectDialog.class.getName()) != null
				|| fm.a(EulaDialogFragment.class.getName()) != null
				|| fm.a(ImageDialogFragment.class.getName()) != null
				|| fm.a(VolumeDialogFragment.class.getName()) != null
				|| fm.a(FreeDrawDialog.class.getName()) != null;
	}

	/**
	 * Order and mode must agree: home is mode 0 at index 0, app launch mode 1 at index 1, source
	 * select mode 2 at index 2.
	 */
	private void initStates() {
		states = new ArrayList<>();
		HomeState home = new HomeState();
		home.setMode(0);
		states.add(home);
		AppLaunchState launched = new AppLaunchState();
		launched.setMode(1);
		states.add(launched);
		SourceSelectState foreground = new SourceSelectState();
		foreground.setMode(2);
		states.add(foreground);
	}

	/**
	 * registerReceiver with a null receiver only returns the last sticky broadcast for the action;
	 * when none exists the result is null, the NullPointerException is caught, and 15 is returned.
	 */
	private int readPlaySourceType() {
		int value = 15;
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.draratro.evc.app.launcher.playsourcechange");
			value = registerReceiver(null, filter).getIntExtra("com.draratro.evc.app.launcher.playsourcetype", 15);
		} catch (NullPointerException nwh) {
		}
		return value;
	}

	/**
	 * Maps the play source type to a screen class and then to a source index. Types 3, 6, 11, 15
	 * and 16 have no case, leave strClass null and give -1; for example type 4 gives
	 * TandemCdActivity and index 1, while type 0 gives ServiceScreen and index 14.
	 */
	private int resolveSourceIndex() {
		String strClass = null;
		String intentClass = getIntent().getStringExtra("TANDEM_APPLICATION_CLASS");
		try {
			switch (readPlaySourceType()) {
				case 0:
					strClass = ServiceScreen.class.getName();
					break;
				case 1:
					strClass = PrimaryNavigator.class.getName();
					break;
				case 2:
					strClass = TandemMainFragment.class.getName();
					break;
				case 4:
					strClass = TandemCdActivity.class.getName();
					break;
				case 5:
					strClass = VolumeFragment.class.getName();
					break;
				case 7:
					strClass = ScreenOneHost.class.getName();
					break;
				case 8:
					strClass = SxmFragment.class.getName();
					break;
				case 9:
					strClass = ScreenTwoHost.class.getName();
					break;
				case 10:
					strClass = BTPhoneActivity.class.getName();
					break;
				case 12:
					strClass = CallMenuFragment.class.getName();
					break;
				case 13:
					strClass = ScreenSwitcher.class.getName();
					break;
				case 14:
					strClass = SecondaryNavigator.class.getName();
					break;
				case 17:
					strClass = ExtraControllerFragment.class.getName();
					break;
				case 18:
					strClass = TandemFragmentImpl.class.getName();
					break;
				case 19:
					strClass = TandemMainFragment2.class.getName();
					break;
				default:
					break;
			}
		} catch (NullPointerException npe) {
			// The class named by the launching intent is used only when the switch itself throws.
			strClass = intentClass;
		}
		return sourceIndexOf(strClass);
	}

	/**
	 * Asks for both permissions together when either is missing on API 23 or later; request code 1
	 * is checked in onRequestPermissionsResult.
	 */
	private void requestStoragePermissions() {
		if ((!PermissionUtil.hasPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"})
				|| !PermissionUtil.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}))
				&& Build.VERSION.SDK_INT >= 23) {
			requestPermissions(requiredPermissions, 1);
		}
	}

	private void launchActivityFromBundle(Bundle b) {
		Logger.debug(tag, Logger.callerMethodName());
		Intent i = new Intent();
		// CLASS is resolved against this application's package, so only this app's activities can
		// be started this way.
		i.setClassName(getApplicationContext(), b.getString("CLASS"));
		// Defaults to -1 so a bundle without the key does not forward the read type.
		if (b.getInt("tandem_text_read_type", -1) == 2) {
			i.putExtra("tandem_text_read_type", 2);
		}
		i.setAction(Intent.ACTION_VIEW);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			// A missing target shows a short toast instead of crashing the launch.
			Toast.makeText(getApplicationContext(), getString(R.string.hu_app_terminated), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Without a bound service the listener is null and the status update is silently skipped.
	 */
	private void setLauncherStatus(LauncherListener.AppControlStatus status) {
		try {
			Logger.error(tag, "SetLauncherStatus " + status);
			serviceConnection.getLauncherListener().setStatusListener(status);
		} catch (NullPointerException ne) {
		}
	}

	private boolean hasRestoreFlag(Intent intent) {
		return hasFlag(intent, Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
	}

	private boolean hasFlag(Intent intent, int flag) {
		// All bits of the flag must be set, not just one of them.
		return (intent.getFlags() & flag) == flag;
	}

	private boolean hasAction(Intent intent, String action) {
		String act = intent.getAction();
		// A null or empty action never matches.
		return !TextUtils.isEmpty(act) && act.equals(action);
	}

	private boolean isFragmentShown(String name) {
		return f().a(name) != null;
	}

	/**
	 * Inverse of sourceClassName for indices 0 to 14; a null or unknown name gives -1, which the
	 * states treat as "finish". Example: SxmFragment maps to 3 and ServiceScreen to 14.
	 */
	private int sourceIndexOf(String name) {
		int newsource = -1;
		if (name != null) {
			if (name.equals(PrimaryNavigator.class.getName())) {
				newsource = 0;
			} else if (name.equals(TandemMainFragment.class.getName())) {
				newsource = 2;
			} else if (name.equals(TandemCdActivity.class.getName())) {
				newsource = 1;
			} else if (name.equals(VolumeFragment.class.getName())) {
				newsource = 4;
			} else if (name.equals(ScreenOneHost.class.getName())) {
				newsource = 13;
			} else if (name.equals(ScreenTwoHost.class.getName())) {
				newsource = 12;
			} else if (name.equals(SxmFragment.class.getName())) {
				newsource = 3;
			} else if (name.equals(BTPhoneActivity.class.getName())) {
				newsource = 5;
			} else if (name.equals(ExtraControllerFragment.class.getName())) {
				newsource = 6;
			} else if (name.equals(TandemFragmentImpl.class.getName())) {
				newsource = 7;
			} else if (name.equals(TandemMainFragment2.class.getName())) {
				newsource = 8;
			} else if (name.equals(ScreenSwitcher.class.getName())) {
				newsource = 9;
			} else if (name.equals(SecondaryNavigator.class.getName())) {
				newsource = 10;
			} else if (name.equals(CallMenuFragment.class.getName())) {
				newsource = 11;
			} else if (name.equals(ServiceScreen.class.getName())) {
				newsource = 14;
			}
		}
		return newsource;
	}

	/**
	 * Starts another package's component in a new task, resetting that task if needed, and slides
	 * the screens; a missing component shows the same toast as launchActivityFromBundle.
	 */
	private void launchPackageActivity(Bundle b) {
		String packageName = b.getString("PACKAGE");
		String clsName = b.getString("CLASS");
		Intent aIntent = new Intent();
		aIntent.setComponent(new ComponentName(packageName, clsName));
		aIntent.setAction(Intent.ACTION_MAIN);
		try {
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(aIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.hu_app_terminated), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The state decides the successor; the options menu is rebuilt only when the mode number
	 * changes, since onPrepareOptionsMenu depends on the mode.
	 */
	private void dispatchStatus(StatusMessage message) {
		Logger.error(tag, currentState.toString() + ": " + Integer.toString(message.what));
		int oldMode = currentState.mode;
		currentState = currentState.onMessage(message);
		if (currentState.mode != oldMode) {
			invalidateOptionsMenu();
		}
		Logger.error(tag, currentState.toString());
	}

	private boolean hasResetTaskFlag(Intent intent) {
		return hasFlag(intent, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	/**
	 * Mode 0 shows a transparent bar with its custom view hidden, mode 1 shows the themed
	 * background with the custom view visible (a plain color before API 11), and mode 2 hides the
	 * bar; any other value leaves it unchanged.
	 */
	private void setActionBarMode(int mode) {
		switch (mode) {
			case 0: {
				if (!getSupportActionBar().isShowing()) {
					getSupportActionBar().show();
				}
				if (getSupportActionBar().getCustomView() != null) {
					getSupportActionBar().getCustomView().setVisibility(View.INVISIBLE);
				}
				ColorDrawable cd = new ColorDrawable(Color.alpha(android.R.color.transparent));
				getSupportActionBar().setBackgroundDrawable(cd);
				break;
			}
			case 1:
				if (!getSupportActionBar().isShowing()) {
					getSupportActionBar().show();
				}
				if (Build.VERSION.SDK_INT < 11) {
					getSupportActionBar().setBackgroundColor(getResources().getColor(R.color.ab_bg));
				} else {
					getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_background));
				}
				if (getSupportActionBar().getCustomView() != null) {
					getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				getSupportActionBar().hide();
				break;
			default:
				break;
		}
	}

	/**
	 * Chooses the image and title for the image dialog by play source type. Types 1, 7, 8, 9, 13
	 * and 14 use the "ready" image and types 2, 4, 17, 18 and 19 the "device" image, but only
	 * while isDeviceEnabled is true; every other case uses the plain connected image and title 1.
	 */
	private void putDisplayInfo(Bundle mBundle) {
		try {
			switch (readPlaySourceType()) {
				case 0:
				case 5:
				case 6:
				case 10:
				case 11:
				case 12:
					mBundle.putInt("DisplayImage", R.drawable.connected_center);
					mBundle.putInt("DisplayTitle", R.string.vtime_title1);
					break;
				case 1:
				case 7:
				case 8:
				case 9:
				case 13:
				case 14:
					if (isDeviceEnabled()) {
						mBundle.putInt("DisplayImage", R.drawable.connected_center_ready);
						mBundle.putInt("DisplayTitle", R.string.vtime_title2);
						break;
					}
					mBundle.putInt("DisplayImage", R.drawable.connected_center);
					mBundle.putInt("DisplayTitle", R.string.vtime_title1);
					break;
				case 2:
				case 4:
				case 17:
				case 18:
				case 19:
					if (isDeviceEnabled()) {
						mBundle.putInt("DisplayImage", R.drawable.connected_center_device);
						mBundle.putInt("DisplayTitle", R.string.vtime_title2);
						break;
					}
					mBundle.putInt("DisplayImage", R.drawable.connected_center);
					mBundle.putInt("DisplayTitle", R.string.vtime_title1);
					break;
				default:
					mBundle.putInt("DisplayImage", R.drawable.connected_center);
					mBundle.putInt("DisplayTitle", R.string.vtime_title1);
					break;
			}
		} catch (NullPointerException nwh) {
		}
	}

	/**
	 * Overwrites any earlier queued message; only the latest one survives until the next code 7.
	 */
	private void queueMessage(StatusMessage queued) {
		setPendingMessage(queued);
	}

	private boolean isInterruptIntent(Intent intent) {
		return hasAction(intent, "com.draratro.evc.app.launcher.action.INTERRUPT");
	}

	/**
	 * A null bundle or a missing CLASS yields -1.
	 */
	private int sourceIndexFromBundle(Bundle bundle) {
		int newsource = -1;
		try {
			newsource = sourceIndexOf(bundle.getString("CLASS"));
		} catch (NullPointerException npe) {
		}
		return newsource;
	}

	/**
	 * Dialog ids are 0 disconnect, 1 EULA, 2 image, 3 volume, 4 free draw; each is added only when
	 * no fragment with its class-name tag exists, so repeated calls do not stack dialogs.
	 */
	private void showDialogFragment(int dialogId) {
		int subStep = -1;
		switch (dialogId) {
			case 0: {
				DisconnectDialog nDialogFragment = new DisconnectDialog();
				if (f().a(DisconnectDialog.class.getName()) == null) {
					nDialogFragment.a(f(), DisconnectDialog.class.getName());
				}
				break;
			}
			case 1: {
				android.support.v4.a.g aDialogFragment = new EulaDialogFragment();
				if (f().a(EulaDialogFragment.class.getName()) == null) {
					aDialogFragment.a(f(), EulaDialogFragment.class.getName());
				}
				break;
			}
			case 2: {
				android.support.v4.a.g iDialogFragment = new ImageDialogFragment();
				Bundle iBundle = new Bundle();
				putDisplayInfo(iBundle);
				iDialogFragment.g(iBundle);
				if (f().a(ImageDialogFragment.class.getName()) == null) {
					iDialogFragment.a(f(), ImageDialogFragment.class.getName());
				}
				break;
			}
			case 3: {
				VolumeDialogFragment vDialogFragment = new VolumeDialogFragment();
				if (f().a(VolumeDialogFragment.class.getName()) == null) {
					Bundle vBundle = new Bundle();
					vBundle.putInt("MASTER_VOLUME_STEP", getResources().getInteger(R.integer.volume_step));
					try {
						if (canControlVolume()) {
							// The sub volume step stays -1 unless the device reports it can be
							// controlled, and a null device interface is logged and ignored.
							subStep = serviceConnection.getDeviceInterface().getGroupInfo().count;
						}
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
					vBundle.putInt("SUB_VOLUME_STEP", subStep);
					// With no selected device the volume dialog is not shown at all, and the
					// isRunning call below is skipped too.
					if (serviceConnection.getLauncherListener().getSelected() == null) {
						break;
					}
					Shortcut device = serviceConnection.getLauncherListener().getSelected();
					vBundle.putInt("MODEL_INFO", device.getMode());
					vBundle.putInt("PROTOCOL_INFO", device.getFlags());
					vDialogFragment.g(vBundle);
					vDialogFragment.a(f(), VolumeDialogFragment.class.getName());
				}
				// Reached both after creating the dialog and when one already exists.
				serviceConnection.getDeviceInterface().isRunning();
				break;
			}
			case 4:
				// Free draw dialogs are only created while resumed; a packet arriving while paused
				// keeps its text for later but shows nothing.
				if (resumed) {
					FreeDrawDialog fDialogFragment = new FreeDrawDialog();
					if (f().a(FreeDrawDialog.class.getName()) == null) {
						Bundle fBundle = new Bundle();
						fBundle.putString("FreeDrawMessage", freeDrawMessage);
						fDialogFragment.g(fBundle);
						fDialogFragment.a(f(), FreeDrawDialog.class.getName());
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ids match showDialogFragment; ids 3 and 4 also cancel their hide timers, and id 5 dismisses
	 * all five dialogs and cancels both timers.
	 */
	private void dismissDialogFragment(int dialogId) {
		android.support.v4.a.m fm = f();
		switch (dialogId) {
			case 0: {
				android.support.v4.a.h nDialog = fm.a(DisconnectDialog.class.getName());
				if (nDialog != null) {
					((android.support.v4.a.g) nDialog).b();
				}
				break;
			}
			case 1: {
				android.support.v4.a.h aDialog = fm.a(EulaDialogFragment.class.getName());
				if (aDialog != null) {
					((android.support.v4.a.g) aDialog).b();
				}
				break;
			}
			case 2: {
				android.support.v4.a.h iDialog = fm.a(ImageDialogFragment.class.getName());
				if (iDialog != null) {
					((android.support.v4.a.g) iDialog).b();
				}
				break;
			}
			case 3: {
				dialogHandler.removeMessages(1);
				android.support.v4.a.h vDialog = fm.a(VolumeDialogFragment.class.getName());
				if (vDialog != null) {
					((android.support.v4.a.g) vDialog).b();
				}
				break;
			}
			case 4: {
				dialogHandler.removeMessages(2);
				android.support.v4.a.h fDialog = fm.a(FreeDrawDialog.class.getName());
				if (fDialog != null) {
					((android.support.v4.a.g) fDialog).b();
				}
				break;
			}
			case 5: {
				android.support.v4.a.h nrDialog = fm.a(DisconnectDialog.class.getName());
				if (nrDialog != null) {
					((android.support.v4.a.g) nrDialog).b();
				}
				android.support.v4.a.h naDialog = fm.a(EulaDialogFragment.class.getName());
				if (naDialog != null) {
					((android.support.v4.a.g) naDialog).b();
				}
				android.support.v4.a.h niDialog = fm.a(ImageDialogFragment.class.getName());
				if (niDialog != null) {
					((android.support.v4.a.g) niDialog).b();
				}
				android.support.v4.a.h vrDialog = fm.a(VolumeDialogFragment.class.getName());
				dialogHandler.removeMessages(1);
				if (vrDialog != null) {
					((android.support.v4.a.g) vrDialog).b();
				}
				android.support.v4.a.h frDialog = fm.a(FreeDrawDialog.class.getName());
				dialogHandler.removeMessages(2);
				if (frDialog != null) {
					((android.support.v4.a.g) frDialog).b();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Visible means the fragment exists and its t() returns true. For ids 3 and 4 the call also
	 * removes that dialog's pending hide message, so checking visibility restarts nothing and
	 * cancels the timeout.
	 */
	private boolean isDialogFragmentVisible(int id) {
		android.support.v4.a.m fm = f();
		switch (id) {
			case 0: {
				android.support.v4.a.h disconnectDialog = fm.a(DisconnectDialog.class.getName());
				if (disconnectDialog != null && disconnectDialog.t()) {
					return true;
				}
				break;
			}
			case 1: {
				android.support.v4.a.h eulaDialog = fm.a(EulaDialogFragment.class.getName());
				if (eulaDialog != null && eulaDialog.t()) {
					return true;
				}
				break;
			}
			case 2: {
				android.support.v4.a.h imageDialog = fm.a(ImageDialogFragment.class.getName());
				if (imageDialog != null && imageDialog.t()) {
					return true;
				}
				break;
			}
			case 3: {
				dialogHandler.removeMessages(1);
				android.support.v4.a.h volumeDialog = fm.a(VolumeDialogFragment.class.getName());
				if (volumeDialog != null && volumeDialog.t()) {
					return true;
				}
				break;
			}
			case 4: {
				dialogHandler.removeMessages(2);
				android.support.v4.a.h freeDialog = fm.a(FreeDrawDialog.class.getName());
				if (freeDialog != null && freeDialog.t()) {
					return true;
				}
				break;
			}
			default:
				break;
		}
		return false;
	}

	/**
	 * Builds a StatusPacket for a source index and hands it to the launcher listener. Indices 0-8,
	 * 12 and 13 look up a shortcut by item type and use its main index and label; 9, 10, 11 and 14
	 * use fixed labels with code 0; 15 sends "OE" with key 6; anything else sends key 31
	 * "UNKNOWN". Returns false when the manager, the shortcut or the listener is missing.
	 */
	private boolean sendSourceStatus(int source) {
		// Key 4 is kept only by source 1, which never reassigns it.
		int key = 4;
		boolean isSuccess = true;
		LauncherManager ccent = LauncherManager.getInstance(getApplicationContext());
		if (ccent == null) {
			isSuccess = false;
		} else {
			StatusPacket sendPacket = new StatusPacket();
			switch (source) {
				case 0: {
					ShortcutInfo item = ccent.getItemByType(0);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					key = 1;
					break;
				}
				case 1: {
					ShortcutInfo item = ccent.getItemByType(3);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 2: {
					key = 2;
					ShortcutInfo item = ccent.getItemByType(1);
					if (item == null) {
						return false;
					}
					int mainIndex = ccent.indexOfMainItem(item);
					// When the same shortcut appears at more than one main index the code is 255;
					// for example indices 2 and 5 for one item send 255 instead of 2.
					if (mainIndex == ccent.lastIndexOfMainItem(item)) {
						sendPacket.setCode(mainIndex);
					} else {
						Logger.error(tag, "JIRA-TANDEM2-220");
						sendPacket.setCode(255);
					}
					sendPacket.setText(item.getLabel());
					break;
				}
				case 3: {
					key = 8;
					ShortcutInfo item = ccent.getItemByType(7);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 4: {
					ShortcutInfo item = ccent.getItemByType(4);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					key = 5;
					break;
				}
				case 5: {
					key = 10;
					ShortcutInfo item = ccent.getItemByType(9);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 6: {
					key = 11;
					ShortcutInfo item = ccent.getItemByType(10);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 7: {
					key = 12;
					ShortcutInfo item = ccent.getItemByType(11);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 8: {
					key = 13;
					ShortcutInfo item = ccent.getItemByType(12);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 9:
					key = 18;
					sendPacket.setCode(0);
					sendPacket.setText(getResources().getString(R.string.traffic_information_label));
					break;
				case 10:
					key = 19;
					sendPacket.setCode(0);
					sendPacket.setText(getResources().getString(R.string.settings_label));
					break;
				case 11:
					key = 17;
					sendPacket.setCode(0);
					sendPacket.setText(getResources().getString(R.string.application_service));
					break;
				case 12: {
					key = 9;
					ShortcutInfo item = ccent.getItemByType(8);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					break;
				}
				case 13: {
					ShortcutInfo item = ccent.getItemByType(6);
					if (item == null) {
						return false;
					}
					sendPacket.setCode(ccent.indexOfMainItem(item));
					sendPacket.setText(item.getLabel());
					key = 7;
					break;
				}
				case 14:
					key = 16;
					sendPacket.setCode(0);
					sendPacket.setText(getResources().getString(R.string.hu_services_labels));
					break;
				case 15:
					sendPacket.setCode(0);
					sendPacket.setText("OE");
					key = 6;
					break;
				default:
					key = 31;
					sendPacket.setCode(0);
					sendPacket.setText("UNKNOWN");
					break;
			}
			sendPacket.setType(key);
			sendPacket.setFlag(true);
			if (serviceConnection.getLauncherListener() != null) {
				serviceConnection.getLauncherListener().removeView(sendPacket);
			} else {
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * Inverse of sourceIndexOf; indices outside 0 to 14 return null, which the source-select state
	 * treats as no valid source.
	 */
	private String sourceClassName(int source) {
		String returnName;
		switch (source) {
			case 0:
				returnName = PrimaryNavigator.class.getName();
				break;
			case 1:
				returnName = TandemCdActivity.class.getName();
				break;
			case 2:
				returnName = TandemMainFragment.class.getName();
				break;
			case 3:
				returnName = SxmFragment.class.getName();
				break;
			case 4:
				returnName = VolumeFragment.class.getName();
				break;
			case 5:
				returnName = BTPhoneActivity.class.getName();
				break;
			case 6:
				returnName = ExtraControllerFragment.class.getName();
				break;
			case 7:
				returnName = TandemFragmentImpl.class.getName();
				break;
			case 8:
				returnName = TandemMainFragment2.class.getName();
				break;
			case 9:
				returnName = ScreenSwitcher.class.getName();
				break;
			case 10:
				returnName = SecondaryNavigator.class.getName();
				break;
			case 11:
				returnName = CallMenuFragment.class.getName();
				break;
			case 12:
				returnName = ScreenTwoHost.class.getName();
				break;
			case 13:
				returnName = ScreenOneHost.class.getName();
				break;
			case 14:
				returnName = ServiceScreen.class.getName();
				break;
			default:
				returnName = null;
				break;
		}
		return returnName;
	}

	/**
	 * Dispatches code 7 so the current state can consume any queued message. When the notification
	 * preference is off and no EULA fragment exists, the two sticky broadcasts are removed, which
	 * makes isHuConnected return false and readPlaySourceType return 15 until new ones are sent,
	 * and the EULA is shown.
	 */
	private void executePostResume() {
		if (postResumePending && active) {
			Logger.debug(tag, "executePostResume");
			StatusMessage message = new StatusMessage();
			message.what = 7;
			dispatchStatus(message);
			if (!isShowNotificationPref() && !isFragmentShown(EulaDialogFragment.class.getName())) {
				removeStickyBroadcast(new Intent("com.draratro.evc.app.launcher.HU ConnectStatus"));
				removeStickyBroadcast(new Intent("com.draratro.evc.app.launcher.playsourcechange"));
				showEulaDialog();
			}
			postResumePending = false;
		}
	}

	/**
	 * Replaces the activity's intent in onResume and onUserLeaveHint so an interrupt intent is not
	 * handled again on a later resume.
	 */
	private Intent createHomeIntent() {
		Intent homeIntent = new Intent(Intent.CATEGORY_DEFAULT);
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return homeIntent;
	}

	/**
	 * The default here comes from a string resource parsed by Boolean.valueOf, while both options
	 * menu methods read the same key with a default of false.
	 */
	private boolean isShowNotificationPref() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean(getString(R.string.settings_show_noti_key),
						Boolean.valueOf(getString(R.string.settings_show_noti_default)));
	}

	/**
	 * Posts an ongoing notification that reopens this activity, only when NotificationHelper
	 * reports notifications enabled; assigning flags replaces any flags the helper set.
	 */
	private void showNotification() {
		if (NotificationHelper.isNotificationEnabled(getApplicationContext())) {
			Intent intent = new Intent("android.intent.category.LAUNCHER");
			intent.setClassName(getPackageName(), getClass().getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setAction(Intent.ACTION_MAIN);
			Notification noti = NotificationHelper.createNotification(getApplicationContext(),
					R.string.vtime_notify_header, R.string.vtime_notify, intent, "channel_id");
			noti.flags = Notification.FLAG_ONGOING_EVENT;
			NotificationHelper.showNotification(getApplicationContext(), noti);
		}
	}

	/**
	 * Reads the sticky connect status without registering a receiver; a missing broadcast or
	 * status extra means not connected.
	 */
	private boolean isHuConnected() {
		try {
			Intent stickyConnect = registerReceiver(null, new IntentFilter("com.draratro.evc.app.launcher.HU ConnectStatus"));
			if (stickyConnect != null) {
				String StCon = stickyConnect.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
				if (StCon != null && StCon.equals("com.draratro.evc.app.launcher.HU Connect")) {
					return true;
				}
			}
		} catch (NullPointerException nwh) {
		}
		return false;
	}

	private boolean isNotConnected() {
		return !isHuConnected();
	}

	private boolean showDisconnectDialog() {
		showDialogFragment(0);
		return true;
	}

	/**
	 * Restarts the volume hide timer, then forwards the step: id 0 uses hasIndex and id 1 uses
	 * containsIndex, with step 0 passing 1 and step 1 passing 0. Does nothing without a device
	 * interface.
	 */
	@Override
	public void onVolumeStep(int id, int step) {
		if (serviceConnection.getDeviceInterface() != null) {
			onBackgroundCheck();
			if (id == 0) {
				if (step == 0) {
					serviceConnection.getDeviceInterface().hasIndex(1);
				} else if (step == 1) {
					serviceConnection.getDeviceInterface().hasIndex(0);
				}
			} else if (id == 1) {
				if (step == 0) {
					serviceConnection.getDeviceInterface().containsIndex(1);
				} else if (step == 1) {
					serviceConnection.getDeviceInterface().containsIndex(0);
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog that reports here ends the activity.
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		switch (id) {
			case DialogInterface.BUTTON_NEGATIVE:
				finish();
				break;
			// Positive answer starts TandemService and posts the notification before calling d().
			case DialogInterface.BUTTON_POSITIVE: {
				ComponentName service = new ComponentName("com.draratro.evc.app.launcher",
						"com.draratro.evc.app.launcher.TandemService");
				Intent serviceIntent = new Intent();
				serviceIntent.setComponent(service);
				startService(serviceIntent);
				showNotification();
				d();
				break;
			}
			default:
				break;
		}
	}

	public void setPendingMessage(StatusMessage pending) {
		pendingMessage = pending;
	}

	@Override
	public void a_() {
		// Only logs; back stack changes do not drive any state change.
		Logger.error(tag, "onBackStackChanged");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * True only when the device interface exists and its isEmpty() returns true; a null interface
	 * is logged and gives false.
	 */
	@Override
	public boolean canControlVolume() {
		try {
			if (serviceConnection.getDeviceInterface().isEmpty()) {
				return true;
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return false;
	}

	@Override
	public void onDialogDismissed(DialogInterface dialog) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug(tag, Logger.callerMethodName());
		// Handles only key-up while connected: the volume dialog is shown if not visible, up sends
		// step 0 and down sends step 1, and the event still goes to the superclass afterward.
		if (isHuConnected() && event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (!isDialogFragmentVisible(3)) {
					showDialogFragment(3);
				}
				onVolumeStep(0, 1);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				if (!isDialogFragmentVisible(3)) {
					showDialogFragment(3);
				}
				onVolumeStep(0, 0);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * True when any of the four interface checks holds; a null interface gives false, which
	 * disables the audio settings item.
	 */
	protected boolean isSourceActive() {
		try {
			return serviceConnection.getDeviceInterface().isPaused()
					|| serviceConnection.getDeviceInterface().isEnabled()
					|| serviceConnection.getDeviceInterface().isEmpty()
					|| serviceConnection.getDeviceInterface().isSelected();
		} catch (NullPointerException npe) {
		}
		return false;
	}

	protected void showEulaDialog() {
		showDialogFragment(1);
	}

	/**
	 * Code 6 makes HomeState finish and makes the other states return to app launch.
	 */
	@Override
	public void onLauncherStateChanged() {
		StatusMessage message = new StatusMessage();
		message.what = 6;
		dispatchStatus(message);
	}

	@Override
	public void onAction() {
		Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName());
		showDialogFragment(2);
	}

	public void refreshBluetoothDevice() {
		String strAdd = serviceConnection.getLauncherListener().getTitle();
		if (true != TextUtils.isEmpty(strAdd)) {
			BluetoothDevice mBDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strAdd);
			serviceConnection.getLauncherListener().connectDevice(mBDevice);
		}
	}

	/**
	 * Defaults to true, so a missing listener or selected device counts as enabled.
	 */
	protected boolean isDeviceEnabled() {
		boolean enabled = true;
		try {
			if (!serviceConnection.getLauncherListener().getSelected().isEnabled()) {
				enabled = false;
			}
		} catch (NullPointerException npe) {
		}
		return enabled;
	}

	// Restarts the timer that hides the volume dialog.
	public void onBackgroundCheck() {
		// The delay comes from the volume_pop_wait_ms resource; removing first means each volume
		// step restarts the full wait.
		dialogHandler.removeMessages(1);
		dialogHandler.sendMessageDelayed(dialogHandler.obtainMessage(1),
				getResources().getInteger(R.integer.volume_pop_wait_ms));
	}

	public void onForegroundActivity() {
		// Cancels the volume timeout without restarting it, so the dialog stays until something
		// restarts the timer or dismisses it.
		dialogHandler.removeMessages(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When this is an instance of android.support.v4.a.i only the low 16 bits are compared;
		// for example 0x10010 masks to 0x10, which is 16.
		int maskedRequestCode = this instanceof android.support.v4.a.i ? 0xffff & requestCode : requestCode;
		if (requestCode == 16 || maskedRequestCode == 16) {
			// Result code 2 from settings finishes from home, otherwise queues code 12, which the
			// next post-resume replays to open the page list.
			if (resultCode == 2) {
				if (currentState.equals(states.get(0))) {
					finish();
				} else {
					StatusMessage queuedMessage = new StatusMessage();
					queuedMessage.what = 12;
					queueMessage(queuedMessage);
				}
			}
			returnedFromResult = true;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never reaches the superclass; the current state decides via code 5 whether to close
		// dialogs, leave a screen or finish.
		try {
			StatusMessage message = new StatusMessage();
			message.what = 5;
			dispatchStatus(message);
		} catch (IndexOutOfBoundsException | NullPointerException ne) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.init(getApplicationContext());
		// The service is started before super.onCreate, and the notification is posted only on a
		// fresh start, not after recreation.
		requestStoragePermissions();
		ComponentName service = new ComponentName("com.draratro.evc.app.launcher",
				"com.draratro.evc.app.launcher.TandemService");
		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(service);
		startService(serviceIntent);
		if (savedInstanceState == null && true == isShowNotificationPref()) {
			showNotification();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_layout);
		Logger.debug(tag, "onCreate");
		initStates();
		// Always starts at home; onRestoreInstanceState may then replace it with the saved mode.
		currentState = states.get(0);
		// An interrupt that launched the activity is queued as a source switch and replayed on the
		// first code 7 after resume.
		if (isInterruptIntent(getIntent())) {
			StatusMessage heuMessage = new StatusMessage();
			heuMessage.what = 2;
			Bundle mBundle = new Bundle();
			String stPackage = getIntent().getStringExtra("TANDEM_APPLICATION_PACKAGE");
			String strClass = getIntent().getStringExtra("TANDEM_APPLICATION_CLASS");
			String stAction = getIntent().getStringExtra("TANDEM_APPLICATION_ACTION");
			mBundle.putString("PACKAGE", stPackage);
			mBundle.putString("CLASS", strClass);
			mBundle.putString("ACTION", stAction);
			heuMessage.bundle = mBundle;
			queueMessage(heuMessage);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;
		// The menu exists only when the notification preference is on, and that preference
		// defaults to false here.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean(getString(R.string.settings_show_noti_key), false)) {
			MenuInflater inflater = getMenuInflater();
			if (isHuConnected()) {
				try {
					// Play source types listed here inflate the first menu resource; others,
					// including the default 15, inflate the second, which is also used while
					// disconnected.
					switch (readPlaySourceType()) {
						case 1:
						case 2:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 16:
						case 17:
						case 18:
						case 19:
							inflater.inflate(2131427328, menu);
							break;
						default:
							inflater.inflate(2131427329, menu);
							break;
					}
				} catch (NullPointerException nwh) {
				}
			} else {
				inflater.inflate(2131427329, menu);
			}
			ret = super.onCreateOptionsMenu(menu);
		}
		return ret;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		// The service outlives the activity only when the notification preference is on.
		if (!isShowNotificationPref()) {
			stopService(new Intent(getApplicationContext(), TandemService.class));
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String strAction = intent.getAction();
		Logger.debug(tag, String.format("onNewIntent action=%s", strAction));
		// History relaunches and intents without an action are ignored and do not replace the
		// current intent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
				&& !TextUtils.isEmpty(strAction)) {
			// LAUNCHER.ON queues 12 (page list), MAIN queues 13 (home), LAUNCH queues 2 or 10
			// depending on whether the package is this app, and INTERRUPT queues 2; all wait for
			// the next code 7.
			if (strAction.equals("com.draratro.evc.app.launcher.action.LAUNCHER.ON")) {
				StatusMessage landHu = new StatusMessage();
				landHu.what = 12;
				queueMessage(landHu);
			} else if (strAction.equals("android.intent.action.MAIN")) {
				StatusMessage landHome = new StatusMessage();
				landHome.what = 13;
				queueMessage(landHome);
			} else if (strAction.equals("com.draratro.evc.app.launcher.action.LAUNCH")) {
				StatusMessage heuMessage = new StatusMessage();
				String packageName = intent.getStringExtra("TANDEM_APPLICATION_PACKAGE");
				String strClass = intent.getStringExtra("TANDEM_APPLICATION_CLASS");
				Bundle pBundle = new Bundle();
				// The package extra must be present here; a null value throws out of onNewIntent.
				if (packageName.equals(getPackageName())) {
					heuMessage.what = 2;
					String action = intent.getStringExtra("TANDEM_APPLICATION_ACTION");
					pBundle.putString("PACKAGE", packageName);
					pBundle.putString("CLASS", strClass);
					pBundle.putString("ACTION", action);
					heuMessage.bundle = pBundle;
				} else {
					heuMessage.what = 10;
					pBundle.putString("PACKAGE", packageName);
					pBundle.putString("CLASS", strClass);
					heuMessage.bundle = pBundle;
				}
				queueMessage(heuMessage);
			} else if (strAction.equals("com.draratro.evc.app.launcher.action.INTERRUPT")) {
				StatusMessage heuMessage = new StatusMessage();
				heuMessage.what = 2;
				Bundle mBundle = new Bundle();
				String stPackage = intent.getStringExtra("TANDEM_APPLICATION_PACKAGE");
				String strClass = intent.getStringExtra("TANDEM_APPLICATION_CLASS");
				String stAction = intent.getStringExtra("TANDEM_APPLICATION_ACTION");
				mBundle.putString("PACKAGE", stPackage);
				mBundle.putString("CLASS", strClass);
				mBundle.putString("ACTION", stAction);
				heuMessage.bundle = mBundle;
				queueMessage(heuMessage);
			}
			setIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Each handled item returns true; anything else is left to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.disconnect_hu:
				showDisconnectDialog();
				break;
			case R.id.exit_application:
				disconnectAndFinish();
				break;
			case R.id.set:
				openSettings();
				break;
			case R.id.set_audio:
				launchAudioSettings();
				break;
			case R.id.volume:
				showVolume();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared first so free draw packets arriving during teardown are not shown.
		resumed = false;
		Logger.debug(tag, "onPause");
		// Both queues are cleared before active turns false, so no queued event or dialog timeout
		// runs while paused.
		mCallBackHandle.removeCallbacksAndMessages(null);
		dialogHandler.removeCallbacksAndMessages(null);
		synchronized (active) {
			active = false;
			postResumePending = true;
			StatusMessage message = new StatusMessage();
			// Code 8 lets the state report the launcher as background; HomeState skips that for
			// some configuration changes.
			message.what = 8;
			dispatchStatus(message);
			f().a(this);
			try {
				// Receivers may not be registered if onResume never ran; the
				// IllegalArgumentException is ignored.
				unregisterReceiver(interruptReceiver);
			} catch (IllegalArgumentException iae) {
			}
			try {
				unregisterReceiver(huStatusReceiver);
			} catch (IllegalArgumentException iae) {
			}
			try {
				// Handler removal and unbind are skipped together when the service connection has
				// no listener or interface.
				serviceConnection.getLauncherListener().removeHandler(freeDrawEventHandler);
				serviceConnection.getDeviceInterface().removeEntry(itemEventHandler);
				serviceConnection.unbind(getApplicationContext());
			} catch (NullPointerException npe) {
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Zeroes the home icon margins, using the platform id from API 11 and the compatibility id
		// before.
		if (Build.VERSION.SDK_INT >= 11) {
			ImageView homeIcon = (ImageView) getWindow().findViewById(android.R.id.home);
			if (homeIcon != null) {
				((ViewGroup.MarginLayoutParams) homeIcon.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
		} else {
			((ViewGroup.MarginLayoutParams) ((ImageView) getWindow().findViewById(R.id.abs__home)).getLayoutParams())
					.setMargins(0, 0, 0, 0);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Logger.debug(tag, "onPostResume");
		// Runs the post-resume work directly; the copy posted from onResume finds
		// postResumePending already false and does nothing.
		executePostResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = false;
		boolean prepared = super.onPrepareOptionsMenu(menu);
		// In source-select mode the settings, audio, disconnect and exit items are hidden and
		// false is returned.
		if (currentState != null && currentState.mode == 2) {
			try {
				menu.findItem(R.id.set_audio).setVisible(false);
				menu.findItem(R.id.set).setVisible(false);
				menu.findItem(R.id.disconnect_hu).setVisible(false);
				menu.findItem(R.id.exit_application).setVisible(false);
			} catch (NullPointerException ne) {
			}
		} else {
			try {
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.getBoolean(getString(R.string.settings_show_noti_key), false)) {
					// Audio settings are enabled only while isSourceActive reports an active
					// source.
					if (isSourceActive()) {
						menu.findItem(R.id.set_audio).setEnabled(true);
					} else {
						menu.findItem(R.id.set_audio).setEnabled(false);
					}
					menu.findItem(R.id.set).setVisible(true);
					menu.findItem(R.id.disconnect_hu).setVisible(true);
					menu.findItem(R.id.exit_application).setVisible(true);
				} else {
					menu.findItem(R.id.set_audio).setVisible(false);
					menu.findItem(R.id.set).setVisible(false);
					menu.findItem(R.id.disconnect_hu).setVisible(false);
					menu.findItem(R.id.exit_application).setVisible(false);
				}
			} catch (NullPointerException ne) {
			}
			try {
				// Hide the titles of the icon-only action items.
				menu.findItem(R.id.volume).setTitle(null);
				// The item with this numeric id gets the same title removal as the volume item.
				menu.findItem(2131230826).setTitle(null);
				menu.findItem(R.id.volume).setTitleCondensed(null);
				menu.findItem(2131230826).setTitleCondensed(null);
			} catch (NullPointerException ne) {
			}
			// Consume long presses on the action item icons.
			View volumeView = findViewById(R.id.volume);
			try {
				volumeView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return true;
					}
				});
			} catch (NullPointerException ne) {
			}
			View otherView = findViewById(2131230826);
			try {
				otherView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return true;
					}
				});
			} catch (NullPointerException ne) {
			}
			ret = prepared;
		}
		return ret;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 is checked, and only when some grant failed; posting defers the
		// settings dialog until the current callback returns.
		if (requestCode == 1 && grantResults.length > 0 && !PermissionUtil.allGranted(grantResults)) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					PermissionUtil.showSettingsDialog(TandemActivity.this.f(), "");
				}
			});
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.debug(tag, "onRestart");
		restarted = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.debug(tag, "onRestoreInstanceState");
		if (savedInstanceState != null) {
			// The saved mode is used as a list index, which works because each state's mode equals
			// its position in states.
			int source = savedInstanceState.getInt("Status", 0);
			currentState = states.get(source);
			intervalMs = savedInstanceState.getInt("Interval");
			freeDrawMessage = savedInstanceState.getString("Message");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		Logger.debug(tag, "onResume");
		synchronized (active) {
			active = true;
			// A relaunch through task reset or from history reposts the notification when the
			// preference is on.
			if ((hasResetTaskFlag(getIntent()) || hasRestoreFlag(getIntent())) && true == isShowNotificationPref()) {
				showNotification();
			}
			IntentFilter interruptfilter = new IntentFilter("com.draratro.evc.app.launcher.HU Server Accept");
			interruptfilter.addAction("com.draratro.evc.app.launcher.action.INTERRUPT");
			interruptfilter.addAction("com.draratro.evc.app.launcher.action.LAUNCH");
			// Registered on every resume and unregistered on every pause, so broadcasts are only
			// handled while visible.
			ReceiverUtil.registerAppReceiver(this, interruptReceiver, interruptfilter);
			IntentFilter f1 = new IntentFilter("com.draratro.evc.app.launcher.HU ConnectStatus");
			ReceiverUtil.registerAppReceiver(this, huStatusReceiver, f1);
			// After onRestart the post-resume post is skipped, though onPostResume still calls
			// executePostResume itself.
			if (restarted) {
				restarted = false;
			} else {
				// In app launch mode a queued 12 becomes 4; in AppLaunchState code 4 goes home
				// when the source is the service screen and otherwise opens the page list.
				if (currentState.mode == 1 && hasPendingMessage() && pendingMessage.what == 12) {
					pendingMessage.what = 4;
				}
				mCallBackHandle.post(new Runnable() {
					@Override
					public void run() {
						executePostResume();
					}
				});
			}
			if (isInterruptIntent(getIntent())) {
				// Once the interrupt has been queued the intent is replaced so a later resume does
				// not see it again.
				setIntent(createHomeIntent());
			}
			// Binding passes mCallBackHandle, which is where the CONNECT message later arrives.
			serviceConnection.bind(getApplicationContext(), mCallBackHandle);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(tag, "onSaveInstanceState");
		// Saves the mode, not the object, so onRestoreInstanceState can look it up again in
		// states.
		outState.putInt("Status", currentState.mode);
		outState.putInt("Interval", intervalMs);
		outState.putString("Message", freeDrawMessage);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Logger.error(tag, "onUserLeaveHint ");
		// Replacing the intent clears any interrupt action before the user leaves.
		setIntent(createHomeIntent());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// Restarts the timer that hides the free draw dialog.
	public void backgroundTimeOutCheck() {
		// Any earlier timeout is cancelled first; with intervalMs 0 none is started, and with 5000
		// the dialog hides five seconds later unless restarted.
		dialogHandler.removeMessages(2);
		if (intervalMs != 0) {
			dialogHandler.sendMessageDelayed(dialogHandler.obtainMessage(2), intervalMs);
		}
	}

	public void onForegroundActivityCancel() {
		// Cancels the free draw timeout without restarting it.
		dialogHandler.removeMessages(2);
	}

	public boolean hasPendingMessage() {
		return pendingMessage != null;
	}

	/**
	 * Codes: 0 connected, 1 disconnected, 2 switch source, 4 resume from settings, 5 back, 6
	 * launcher state changed, 7 post-resume, 8 paused, 9 start own activity, 10 start other
	 * package, 11 service connected, 12 open page list, 13 go home, 14 source status failed.
	 */
	private class StatusMessage {
		int what;
		Bundle bundle;
	}

	/**
	 * Mode 2, entered from app launch when the page list is opened. A source switch started on
	 * code 7 sets pendingSwitch and pendingIndex so that the matching code 2 arriving afterward is
	 * ignored once.
	 */
	class SourceSelectState extends BaseState {
		boolean sourceReady = true;
		boolean pendingSwitch = false;
		int pendingIndex = -1;

		SourceSelectState() {
			super();
		}

		private void resetState() {
			sourceReady = true;
			pendingSwitch = false;
			pendingIndex = -1;
		}

		@Override
		public BaseState onMessage(StatusMessage message) {
			BaseState next = this;
			Logger.debug(tag, toString() + " Status Message = " + Integer.toString(message.what));
			android.support.v4.a.m fm = f();
			fm.a();
			switch (message.what) {
				case 0:
					closeContextMenu();
					break;
				case 1: {
					closeContextMenu();
					dismissDialogFragment(5);
					android.support.v4.a.m.a entry = fm.b(0);
					if (entry != null) {
						fm.a(entry.a(), 1);
					}
					if (true == isShowNotificationPref()) {
						showNotification();
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					resetState();
					next = enterState(0);
					break;
				}
				case 2: {
					int source = sourceIndexFromBundle(message.bundle);
					if (source == -1) {
						finish();
						break;
					}
					// The switch to this source was already started
					if (pendingSwitch && source == pendingIndex) {
						pendingSwitch = false;
						pendingIndex = -1;
						break;
					}
					closeContextMenu();
					dismissDialogFragment(5);
					fm.c();
					showNotification();
					setActionBarMode(1);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					((SourceSwitchFragment) fm.a(SourceSwitchFragment.class.getName())).setSource(source, null);
					String action = message.bundle.getString("ACTION");
					// If the book action's status cannot be sent, the state moves to app launch
					// and is handed code 14 so it records the source as not ready; a later code 11
					// retries the send.
					if (action != null && action.equals("com.draratro.evc.app.launcher.action.book")
							&& !sendSourceStatus(source)) {
						BaseState background = enterState(1);
						StatusMessage pend = new StatusMessage();
						pend.what = 14;
						next = background.onMessage(pend);
						break;
					}
					resetState();
					next = enterState(1);
					break;
				}
				case 4:
					dismissDialogFragment(5);
					fm.c();
					resetState();
					next = enterState(1);
					break;
				case 5:
				case 6:
					dismissDialogFragment(5);
					fm.c();
					setActionBarMode(1);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					invalidateOptionsMenu();
					resetState();
					next = enterState(1);
					break;
				// A queued message is handled first by this state, and code 7 is then passed to
				// whatever state that produced; the same pattern appears in the other two states.
				case 7: {
					setActionBarMode(2);
					if (hasPendingMessage()) {
						next = consumePending().onMessage(message);
						break;
					}
					int tIndex = resolveSourceIndex();
					SourceSwitchFragment tsdFrag = (SourceSwitchFragment) fm.a(SourceSwitchFragment.class.getName());
					int tcIndex = tsdFrag.getSourceType();
					String tnString = sourceClassName(tIndex);
					// A valid resolved source keeps the page list and only switches when it
					// differs from the current one; an unresolvable source falls back to home.
					if (tIndex >= 0 && tnString != null) {
						if (tIndex != tcIndex) {
							tsdFrag.setSource(tIndex, null);
							pendingSwitch = true;
							pendingIndex = tIndex;
							sourceReady = sendSourceStatus(tIndex);
							showNotification();
						}
						setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
						break;
					}
					setActionBarMode(0);
					dismissDialogFragment(5);
					android.support.v4.a.m.a entry = fm.b(0);
					if (entry != null) {
						fm.a(entry.a(), 1);
					}
					if (true == isShowNotificationPref()) {
						showNotification();
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					resetState();
					next = enterState(0);
					break;
				}
				case 8:
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					break;
				case 9:
					closeContextMenu();
					launchActivityFromBundle(message.bundle);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					break;
				case 10:
					closeContextMenu();
					launchPackageActivity(message.bundle);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					break;
				case 11:
					// Retries the source status only if the earlier send failed; if the source can
					// no longer be resolved the screen goes home instead.
					if (!sourceReady) {
						int rIndex = resolveSourceIndex();
						if (rIndex < 0) {
							setActionBarMode(2);
							dismissDialogFragment(5);
							android.support.v4.a.m.a entry = fm.b(0);
							if (entry != null) {
								fm.a(entry.a(), 1);
							}
							if (true == isShowNotificationPref()) {
								showNotification();
							}
							setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
							next = enterState(0);
							break;
						}
						sendSourceStatus(rIndex);
						sourceReady = true;
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					break;
				case 13: {
					dismissDialogFragment(5);
					android.support.v4.a.m.a entry = fm.b(0);
					if (entry != null) {
						fm.a(entry.a(), 1);
					}
					if (true == isShowNotificationPref()) {
						showNotification();
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					resetState();
					next = enterState(0);
					break;
				}
				default:
					break;
			}
			return next;
		}
	}

	/**
	 * Mode 1, the screen showing a source. sourceReady records whether the last status packet was
	 * sent, so code 11 knows whether to retry.
	 */
	class AppLaunchState extends BaseState {
		boolean sourceReady = true;

		AppLaunchState() {
			super();
		}

		@Override
		public BaseState onMessage(StatusMessage message) {
			BaseState next = this;
			Logger.debug(tag, toString() + " Status Message = " + Integer.toString(message.what));
			android.support.v4.a.m fm = f();
			r ft = fm.a();
			switch (message.what) {
				case 0:
					closeContextMenu();
					break;
				case 1: {
					closeContextMenu();
					dismissDialogFragment(5);
					android.support.v4.a.m.a entry = fm.b(0);
					if (entry != null) {
						fm.a(entry.a(), 1);
					}
					if (true == isShowNotificationPref()) {
						showNotification();
					}
					setActionBarMode(0);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					next = enterState(0);
					break;
				}
				case 2: {
					closeContextMenu();
					SourceSwitchFragment appsdFrag = (SourceSwitchFragment) fm.a(SourceSwitchFragment.class.getName());
					int sourceIndex = sourceIndexFromBundle(message.bundle);
					if (sourceIndex == -1) {
						finish();
						break;
					}
					String action = message.bundle.getString("ACTION");
					if (action != null && action.equals("com.draratro.evc.app.launcher.action.book")) {
						// Only the book action sends a status here; other switches keep the
						// previous sourceReady value.
						sourceReady = sendSourceStatus(sourceIndex);
					}
					// Dialogs are closed only when the source actually changes.
					if (sourceIndex != appsdFrag.getSourceType()) {
						dismissDialogFragment(5);
					}
					appsdFrag.setSource(sourceIndex, null);
					showNotification();
					break;
				}
				case 4: {
					dismissDialogFragment(5);
					SourceSwitchFragment sourceFrag = (SourceSwitchFragment) fm.a(SourceSwitchFragment.class.getName());
					// When no switch fragment exists the resolved play source is used instead;
					// source 14 goes home rather than opening the page list.
					if ((sourceFrag != null ? sourceFrag.getSourceType() : resolveSourceIndex()) == 14) {
						fm.c();
						setActionBarMode(0);
						setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
						next = enterState(0);
						break;
					}
					PageListFragment selectFragment = new PageListFragment();
					ft.a(R.anim.select_fade_in, R.anim.select_fade_out, R.anim.select_fade_in, R.anim.select_fade_out);
					ft.a(android.R.id.content, selectFragment, PageListFragment.class.getName());
					ft.a("SELECT");
					ft.c();
					setActionBarMode(2);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					next = enterState(2);
					break;
				}
				case 5:
					dismissDialogFragment(5);
					fm.c();
					setActionBarMode(0);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					next = enterState(0);
					break;
				case 7: {
					setActionBarMode(1);
					if (hasPendingMessage()) {
						next = consumePending().onMessage(message);
						break;
					}
					int newsource = resolveSourceIndex();
					SourceSwitchFragment newsFrag = (SourceSwitchFragment) fm.a(SourceSwitchFragment.class.getName());
					try {
						newsFrag.setSource(newsource, null);
					} catch (NullPointerException npe) {
						// If the switch fragment is not found, f().b() is called and the lookup
						// retried once; a second failure throws.
						f().b();
						((SourceSwitchFragment) fm.a(SourceSwitchFragment.class.getName())).setSource(newsource, null);
					}
					// A failed send leaves sourceReady false so the next code 11 retries.
					sourceReady = sendSourceStatus(newsource);
					showNotification();
					ft.b(fm.a(R.id.volume_overlay));
					ft.c();
					break;
				}
				case 9:
					closeContextMenu();
					launchActivityFromBundle(message.bundle);
					break;
				case 10:
					closeContextMenu();
					launchPackageActivity(message.bundle);
					break;
				case 11:
					if (!sourceReady) {
						int newsource = resolveSourceIndex();
						if (newsource < 0) {
							dismissDialogFragment(5);
							android.support.v4.a.m.a entry = fm.b(0);
							if (entry != null) {
								fm.a(entry.a(), 1);
							}
							if (true == isShowNotificationPref()) {
								showNotification();
							}
							setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
							next = enterState(0);
							break;
						}
						sendSourceStatus(newsource);
						sourceReady = true;
					}
					invalidateOptionsMenu();
					break;
				case 12: {
					PageListFragment selectFragment = new PageListFragment();
					ft.a(R.anim.select_fade_in, R.anim.select_fade_out, R.anim.select_fade_in, R.anim.select_fade_out);
					ft.a(android.R.id.content, selectFragment, PageListFragment.class.getName());
					ft.a("SELECT");
					ft.c();
					setActionBarMode(2);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					next = enterState(2);
					break;
				}
				case 13: {
					dismissDialogFragment(5);
					android.support.v4.a.m.a entry = fm.b(0);
					if (entry != null) {
						fm.a(entry.a(), 1);
					}
					if (true == isShowNotificationPref()) {
						showNotification();
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					next = enterState(0);
					break;
				}
				case 14:
					// Set by SourceSelectState after a failed book-action send so the next code 11
					// retries.
					sourceReady = false;
					break;
				default:
					break;
			}
			return next;
		}
	}

	/**
	 * Mode 0, the launcher home. It builds the source switch screen on code 2 and is the only
	 * state that finishes on Back.
	 */
	public class HomeState extends BaseState {
		public HomeState() {
			super();
		}

		@Override
		public BaseState onMessage(StatusMessage message) {
			BaseState next = this;
			android.support.v4.a.m fm = f();
			Logger.debug(tag, toString() + " Status Message = " + Integer.toString(message.what));
			switch (message.what) {
				case 0:
					closeContextMenu();
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					break;
				case 1:
					closeContextMenu();
					if (true == isShowNotificationPref()) {
						showNotification();
					}
					break;
				case 2: {
					closeContextMenu();
					dismissDialogFragment(5);
					r ft = fm.a();
					android.support.v4.a.h newsdFrag = new SourceSwitchFragment();
					Bundle b = new Bundle();
					int sourceIndex = sourceIndexFromBundle(message.bundle);
					// An unknown source ends the activity instead of opening an empty source
					// screen.
					if (sourceIndex == -1) {
						finish();
						break;
					}
					b.putInt("SRC_TYPE", sourceIndex);
					String action = message.bundle.getString("ACTION");
					if (action != null && action.equals("com.draratro.evc.app.launcher.action.book")) {
						// Unlike the other states, a failed send here is not recorded, so code 11
						// does not retry it.
						sendSourceStatus(sourceIndex);
					}
					newsdFrag.g(b);
					ft.a(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_reverse,
							R.anim.slide_out_reverse);
					ft.b(android.R.id.content, newsdFrag, SourceSwitchFragment.class.getName());
					ft.b(fm.a(R.id.volume_overlay));
					ft.a("PLAY");
					ft.c();
					showNotification();
					setActionBarMode(1);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					if (sourceIndex != -1) {
						next = enterState(1);
					}
					break;
				}
				case 5:
					// The first Back closes any open dialog; a Back with no dialog reports
					// background status and finishes.
					if (isDialogShown()) {
						dismissDialogFragment(5);
						break;
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					finish();
					break;
				case 6:
					// A launcher state change at home closes the activity.
					finish();
					break;
				case 7:
					setActionBarMode(0);
					if (hasPendingMessage()) {
						next = consumePending().onMessage(message);
						break;
					}
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					break;
				case 8:
					// Background status is also skipped when the listener is not yet available.
					try {
						// Stay in the foreground status when only the orientation changes
						if ((getChangingConfigurations() & 0x80) != 128
								&& serviceConnection.getLauncherListener() != null) {
							setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
						}
					} catch (NullPointerException | IllegalArgumentException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					closeContextMenu();
					launchActivityFromBundle(message.bundle);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					break;
				case 10:
					closeContextMenu();
					launchPackageActivity(message.bundle);
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
					break;
				case 11:
					invalidateOptionsMenu();
					setLauncherStatus(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_FOREGROUND);
					// Refreshes the device state only when the volume dialog is up; this check
					// also cancels its hide timer.
					if (isDialogFragmentVisible(3)) {
						serviceConnection.getDeviceInterface().isRunning();
					}
					break;
				default:
					break;
			}
			return next;
		}
	}

	/**
	 * Default state behaviour ignores every message and stays put; subclasses override onMessage.
	 */
	class BaseState {
		protected int mode;

		// Handles the queued message in this state and clears it.
		public BaseState consumePending() {
			// Callers check hasPendingMessage first, so the queued message is non-null here.
			BaseState nextState = onMessage(pendingMessage);
			pendingMessage = null;
			return nextState;
		}

		public BaseState onMessage(StatusMessage message) {
			return this;
		}

		public void setMode(int modeVal) {
			mode = modeVal;
		}

		/**
		 * Returns this when already in newMode; otherwise applies the matching action bar mode and
		 * returns states.get(newMode). Example: HomeState.enterState(1) sets bar mode 1 and
		 * returns the AppLaunchState at index 1.
		 */
		protected BaseState enterState(int newMode) {
			BaseState nextState;
			if (mode != newMode) {
				switch (newMode) {
					case 0:
						setActionBarMode(0);
						break;
					case 1:
						setActionBarMode(1);
						break;
					case 2:
						setActionBarMode(2);
						break;
					default:
						break;
				}
				nextState = states.get(newMode);
			} else {
				nextState = this;
			}
			return nextState;
		}
	}
}
