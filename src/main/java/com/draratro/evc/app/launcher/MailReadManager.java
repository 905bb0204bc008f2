/*
 * Tracks one incoming message and its reply. The message is either mail pushed as commands from a
 * connected unit or an SMS from a broadcast bundle. handleCommand turns commands into listener
 * notifications or into Handler messages. The Handler feeds those messages into a four-state
 * machine held in `state`, and only does so while the phone's call state is idle. The message data
 * lives in mailData, and readMode decides whether accept() reports a reply through onCommand or
 * sends it as SMS. The constructor builds the states, runs IdleState once and registers the
 * connect receiver; release() undoes the phone listener, the receiver and the listener list.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.draratro.evc.app.launcher.util.ContactNameUtils;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ReceiverUtil;
import com.draratro.evc.app.launcher.util.StringUtil;

import java.util.ArrayList;

public class MailReadManager implements AppControl {

	private final static String TAG = "TS_MAIL_DEB";
	/**
	 * State ids double as indexes into the states array, so ST_IDLE to ST_SENDING must stay 0 to 3
	 * to match the four slots allocated in initStates.
	 */
	private final static int ST_IDLE = 0;
	private final static int ST_READING = 1;
	private final static int ST_CONFIRM = 2;
	private final static int ST_SENDING = 3;

	// handler message ids
	private final static int EV_SMS_RECEIVED = 1;
	private final static int EV_CALL_ENDED = 2;
	private final static int EV_CALL_STARTED = 3;
	/**
	 * Posted by the phone listener for non-idle call states; ReadingState has no case for it, so
	 * it lands in the default branch and the state is unchanged.
	 */
	private final static int EV_CALL_STATE_CHANGED = 10;
	/**
	 * arg1 selects the field of mailData to fill (0, 1 or 2) and obj carries the text.
	 */
	private final static int MSG_ID_EMAILDATA_NOTIFY = 18;
	private final static int EV_SETMESSAGEDUMMY = 19;
	private final static int EV_SHOWMESSAGELAYOUT = 20;

	// command types
	private final static int CB_COMMAND_SPEECH_INT_REQ = 46;
	/**
	 * These ids are compared against cmd.getCommand() in handleCommand.
	 */
	private final static int CB_COMMAND_SPEECH_NAME = 47;
	private final static int CB_COMMAND_SPEECH_CTRL = 48;
	private final static int CB_COMMAND_SPEECH_MODE_REPLY = 51;

	/**
	 * Sent to every listener through notifyReplyStatus once a reply has been handed off, by either
	 * finishMailSend or sendSms.
	 */
	private final static int USE_CASE_NO_ANSWER_REPLY = 7;

	/**
	 * True between EV_CALL_STARTED and EV_CALL_ENDED; isReady reads it to choose between finishing
	 * at once and deferring through cancelRequested.
	 */
	private Boolean sendPending = false;
	private Context context = null;
	private ArrayList<PanelEventHandler> listeners = null;
	/**
	 * 0 sends the reply through onCommand and 1 sends it as SMS; 2 is set after sending and by
	 * resetToIdle, and accept() has no case for it, so nothing is sent.
	 */
	private int readMode = 2;
	private State state = null;

	private State[] states = null;
	private PlayerController.ChangeCallback callStateListener;
	private TandemService.Listener serviceCallback;

	private Handler handler = new Handler() {
		// Messages drive the state machine only while no call is active.
		public void handleMessage(Message msg) {
			// The call state is read at handling time, so a message that arrives during a call is
			// dropped, not kept for later.
			try {
				// A NullPointerException here, such as after release() has set context to null, is
				// caught below and the message is dropped.
				TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					Logger.error(TAG, "can't do anything.");
					return;
				}

				Logger.debug(TAG, "mMailReadHandler in Status= " + state.stateId);
				// Each onMessage returns the next state, which replaces the current one.
				state = state.onMessage(msg);
				Logger.debug(TAG, "mMailReadHandler out Status= " + state.stateId);
			} catch (NullPointerException e) {
				return;
			}
		}
	};

	private PhoneStateListener phoneListener = null;
	private LauncherInfo mailData = null;

	/**
	 * Only an explicit disconnect status clears mailData; a missing or different status leaves it
	 * in place.
	 */
	BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		public void onReceive(Context con, Intent intent) {
			// IVI-HU connect status intent
			if (intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus")) {
				String status = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
				if (status == null) {
				} else if (status.equals("com.draratro.evc.app.launcher.HU Disconnect")) {
					// reset MessageData
					mailData = null;
				}
			}
		}
	};

	/**
	 * Registered by sendSms just before sending; it reacts to either action, shows a toast only
	 * for RESULT_OK, and then unregisters itself.
	 */
	BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		public void onReceive(Context con, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("intent.send.complete")
					|| intent.getAction().equalsIgnoreCase("intent.delivered.complete")) {
				Logger.debug(TAG, "onReceive() " + intent.getAction() + " " + Integer.toString(getResultCode()));
				if (getResultCode() == Activity.RESULT_OK) {
					Toast.makeText(context, context.getResources()
							.getString(R.string.tandemservice_string_send_complete_context), Toast.LENGTH_SHORT)
							.show();
				}
				// The IllegalArgumentException is ignored because finishMailSend may already have
				// unregistered this receiver.
				try {
					MailReadManager.this.context.unregisterReceiver(sentReceiver);
				} catch (IllegalArgumentException e) {
				}
			}

		}
	};

	/**
	 * Set to 1 by isReady while a send is pending; the next EV_CALL_ENDED in ReadingState resets
	 * it to 0 and calls finishRead if it was 1.
	 */
	int cancelRequested = 0;

	/**
	 * States are shared instances from the states array, so transitionTo hands back a reused
	 * object, or this when the id is unchanged; the default onMessage keeps the current state.
	 */
	private class State {
		protected int stateId = -1;

		protected State transitionTo(int id) {
			if (stateId != id) {
				return states[id];
			}
			return this;
		}

		public State onMessage(Message message) {
			return this;
		}
	}

	private class IdleState extends State {
		public IdleState() {
			super();
			this.stateId = ST_IDLE;
		}

		/**
		 * Runs once from the constructor with a null message and again after resetToIdle(). The message
		 * it receives then goes on to ReadingState.
		 */
		public State onMessage(Message msg) {
			logRun(getClass(), msg);

			// A new callback is created on every idle run; when a SetModePacket with mode 0x10
			// arrives it passes itself to setServiceCallback again, and any other packet type ends
			// in the cast catch.
			serviceCallback = new TandemService.Listener() {
				@Override
				public void onPacket(Object packet) {
					try {
						if (((SetModePacket) packet).getMode() == 0x10) {
							setServiceCallback(serviceCallback);
						}
					} catch (ClassCastException e) {
						Logger.debug(TAG, "CB_COMMAND_SPEECH_INT_REQ Cast Error ");
					}
					return;
				}
			};
			// Creates and registers a new PhoneStateListener each time IdleState runs.
			registerCallListener();

			// onReady and a stop in playback both post EV_CALL_ENDED, and playback start posts
			// EV_CALL_STARTED, so sendPending follows the player through ReadingState.
			callStateListener = new PlayerController.ChangeCallback() {
				@Override
				public void onReady() {
					handler.obtainMessage(EV_CALL_ENDED).sendToTarget();
				}
				@Override
				public void onStateChanged(boolean isPlaying) {
					if (isPlaying) {
						handler.obtainMessage(EV_CALL_STARTED).sendToTarget();
					} else {
						handler.obtainMessage(EV_CALL_ENDED).sendToTarget();
					}
				}
			};
			setCallStateListener(callStateListener);

			// With the constructor's null message the state just moves on. A real message is
			// passed straight to ReadingState in the same call so it is not lost; for example,
			// EV_SHOWMESSAGELAYOUT after resetToIdle is handled by ReadingState.
			return msg == null ? transitionTo(ST_READING) : transitionTo(ST_READING).onMessage(msg);
		}
	}

	private class ReadingState extends State {
		public ReadingState() {
			super();
			this.stateId = ST_READING;
		}

		public State onMessage(Message msg) {
			logRun(getClass(), msg);
			switch (msg.what) {
			case EV_SMS_RECEIVED: {
				Logger.debug(TAG, "SMS RECEIVED");
				break;
			}

			// Ends the pending send and carries out a cancel that isReady deferred while
			// sendPending was true.
			case EV_CALL_ENDED: {
				synchronized (sendPending) {
					sendPending = false;
				}
				if (cancelRequested == 1) {
					cancelRequested = 0;
					finishRead();
				} else {
					cancelRequested = 0;
				}
				break;
			}

			case EV_CALL_STARTED: {
				synchronized (sendPending) {
					sendPending = true;
				}
				break;
			}

			// Creates the empty record that the MSG_ID_EMAILDATA_NOTIFY fields fill afterwards.
			case EV_SETMESSAGEDUMMY: {
				mailData = new LauncherInfo();
				break;
			}
			case EV_SHOWMESSAGELAYOUT: {
				Logger.debug(TAG, "E-Mail ReadStart");
				// An empty bundle has no "Dummy" entry, so handleReadRequest takes its else branch
				// with readMode 0 and opens the activity for the mailData already filled.
				handleReadRequest(new Bundle());
				break;
			}

				// Tandem Service MSG
			case MSG_ID_EMAILDATA_NOTIFY: {
				String strNotify = (String) msg.obj;
				if (strNotify == null) {
					strNotify = "";
				}
				// If no record exists yet, the setter throws NullPointerException; this catch does
				// not handle it, but the Handler's catch does, and the field is dropped.
				try {
					switch (msg.arg1) {
					case 0: { // name
						// The name keeps its full text in detail, while the title is cut by
						// StringUtil.truncate with a limit of 40; the summary below uses a limit
						// of 160.
						mailData.setDetail(strNotify);
						mailData.setTitle(StringUtil.truncate(strNotify, 40));
						break;
					}

					case 1: {
						mailData.setSubtitle(StringUtil.truncate(strNotify, 40));
						break;
					}

					case 2: { // text
						mailData.setSummary(StringUtil.truncate(strNotify, 160));
						break;
					}

					}
				} catch (ClassCastException e) {
					Logger.debug(TAG, "MSG_ID_EMAILDATA_NOTIFY name Cast Error ");
				}
				break;
			}

			default:
				break;

			}
			// Every event leaves the machine in ReadingState.
			return super.onMessage(msg);
		}
	}

	private class ConfirmState extends State {
		public ConfirmState() {
			super();
			this.stateId = ST_CONFIRM;
		}

		/**
		 * Removes the call callback, finishes reading, and passes through SendingState with a null
		 * message, ending in ReadingState.
		 */
		public State onMessage(Message msg) {
			logRun(getClass(), msg);
			clearCallStateListener(callStateListener);
			finishRead();
			return transitionTo(ST_SENDING).onMessage(null);
		}

	}

	private class SendingState extends State {
		public SendingState() {
			super();
			this.stateId = ST_SENDING;
		}

		/**
		 * Ignores msg, so a null message is fine; readMode 2 means a later accept() sends nothing
		 * until a new read request sets the mode.
		 */
		public State onMessage(Message msg) {
			logRun(getClass(), msg);
			readMode = 2;
			clearCallStateListener(callStateListener);
			return transitionTo(ST_READING);
		}
	}

	/**
	 * The order matters: listeners must exist before notifications, initStates must run before
	 * states is indexed, and the idle run with null registers the callbacks and leaves the machine
	 * in ReadingState.
	 */
	public MailReadManager(Context context) {
		Logger.error(TAG, "CTandemServiceMailControl");
		listeners = new ArrayList<PanelEventHandler>();
		this.context = context;
		initStates();
		state = states[ST_IDLE];
		state = state.onMessage(null);
		ReceiverUtil.registerAppReceiver(this.context, connectReceiver, new IntentFilter("com.draratro.evc.app.launcher.HU ConnectStatus"));
	}

	/**
	 * An older preference stored a boolean under the same key, which makes getString throw
	 * ClassCastException. This rewrites it as a string (true becomes read, false becomes none) and
	 * returns the new value; the remove and the put share one editor, and commit writes
	 * synchronously.
	 */
	private String migrateSetting(SharedPreferences sp) {
		String str_def = context.getString(R.string.msgmode_default);

		boolean reading = sp.getBoolean(context.getString(R.string.prefvalue_msgoption), false);
		SharedPreferences.Editor editor = sp.edit();

		// delete old one
		editor.remove(context.getString(R.string.prefvalue_msgoption));

		// update
		editor.putString(
				context.getString(R.string.prefvalue_msgoption),
				reading ? context.getString(R.string.msgmode_read) : context.getString(R.string.msgmode_none));
		editor.commit();

		return reading ? context.getString(R.string.msgmode_read) : context.getString(R.string.msgmode_none);
	}

	private void finishMailSend(LauncherInfo mailData) {
		ShortTextMessage message = new ShortTextMessage();

		message.setState(0);
		message.setText(mailData.getSummary());
		onCommand(message);

		Toast.makeText(
				context,
				context.getResources().getString(
						R.string.tandemservice_string_send_complete_context),
				Toast.LENGTH_SHORT).show();

		notifyReplyStatus(Integer.valueOf(USE_CASE_NO_ANSWER_REPLY));

		finishRead();
		try {
			context.unregisterReceiver(sentReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	private void logRun(Object c, Message msg) {
		if (c == null)
			return;
		// Event ids are logged in hex; for example, what 18 logs as "0x12".
		if (msg == null) {
			Logger.debug(TAG, "Run " + c.toString());
		} else
			Logger.debug(TAG, "Run Event(0x" + Integer.toHexString(msg.what) + ") " + c.toString());
	}

	/**
	 * Each slot index equals its state's ST_ constant.
	 */
	private void initStates() {
		states = new State[4];
		states[ST_IDLE] = new IdleState();
		states[ST_READING] = new ReadingState();
		states[ST_CONFIRM] = new ConfirmState();
		states[ST_SENDING] = new SendingState();

		return;
	}

	public void finishRead() {
	}

	/**
	 * none maps to false, and read or readwithname map to true; any other stored string, including
	 * a default matching none of these, leaves check false.
	 */
	private boolean isReadEnabledInternal() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		String str_def = res.getString(R.string.msgmode_default);

		boolean check = false;

		try {
			String str = sp.getString(context.getResources().getString(R.string.prefvalue_msgoption),
					context.getResources().getString(R.string.msgmode_default));
			if (str.equals(context.getResources().getString(R.string.msgmode_none)))
				check = false;
			else if (str.equals(context.getResources().getString(R.string.msgmode_read)))
				check = true;
			else if (str.equals(context.getResources().getString(R.string.msgmode_readwithname)))
				check = true;
		} catch (ClassCastException e) {
			// migrate to separated beep/reading environment.
			String str = migrateSetting(sp);
			if (str.equals(context.getResources().getString(R.string.msgmode_none)))
				check = false;
			else if (str.equals(context.getResources().getString(R.string.msgmode_read)))
				check = true;
			else if (str.equals(context.getResources().getString(R.string.msgmode_readwithname)))
				check = true;

		}

		return check;
	}

	/**
	 * Listeners are called in order on the calling thread, not through the handler, so the
	 * call-state check does not apply.
	 */
	public void notifyReadOperation(IntValueHolder request) {
		Logger.debug(TAG, "NotifyMailReadOperation()");
		for (PanelEventHandler h : this.listeners) {
			h.send(request);
		}

		return;
	}

	public void notifyReplyStatus(Integer id) {
		Logger.debug(TAG, "NotifyMailReplyStatus()");
		for (PanelEventHandler h : this.listeners) {
			h.send(id);
		}
		return;
	}

	public void notifyReadCancel() {
		Logger.error(TAG, "MailReadAuthorizeCancelReq");
		for (PanelEventHandler h : this.listeners) {
			h.sendCancel();
		}
		return;
	}

	public void notifyBodyReadReply() {
		Logger.debug(TAG, "StartMailBodyReadReply()");
		for (PanelEventHandler h : this.listeners) {
			h.sendRequest();
		}
		return;
	}

	public void setServiceCallback(TandemService.Listener l) {
	}

	public void setCallStateListener(PlayerController.ChangeCallback l) {
	}

	public void clearCallStateListener(PlayerController.ChangeCallback l) {
	}

	/**
	 * Wraps the level in a ModeLevelCommand. onCommand has an empty body here; being protected, it
	 * can be overridden by a subclass to deliver packets.
	 */
	public void sendAuthorizeRequest(int level) {
		Logger.debug(TAG, Logger.callerMethodName());
		ModeLevelCommand cmd = new ModeLevelCommand();
		cmd.setLevel(level);
		onCommand(cmd);
	}

	protected void onCommand(CommandPacket cmd) {

	}

	public void sendReadStatus(int status) {
		Logger.debug(TAG, Logger.callerMethodName());
		InputSourceCommand cmd = new InputSourceCommand();
		cmd.setInputSource(status);
		onCommand(cmd);
	}

	public void stop() {
	}

	public void handleCommand(CommandPacket cmd) {

		try {

			// Commands are routed by id; a packet whose class does not match its id is caught by
			// the inner cast catches, and the outer catch is a last guard.
			switch (cmd.getCommand()) {
			// These ids are accepted and ignored, unlike unknown ids, which are logged in default.
			case 43:
			case 44:
			case 49:
			case 50:
			case 52:
				break;

			case 45: {
				notifyReadCancel();
				break;
			}

			// State 0 creates an empty mailData and state 1 opens the read screen; both go through
			// the handler so they obey the call-state check, and other states are ignored.
			case CB_COMMAND_SPEECH_INT_REQ: {
				try {
					ModeSwitchCommand ms = (ModeSwitchCommand) cmd;

					switch (ms.getState()) {
					case 0: {
						handler.obtainMessage(EV_SETMESSAGEDUMMY, Integer.valueOf(0)).sendToTarget();
						break;
					}

					case 1: {
						handler.obtainMessage(EV_SHOWMESSAGELAYOUT).sendToTarget();
						break;
					}
					}

				} catch (ClassCastException e) {
					Logger.debug(TAG, "CB_COMMAND_SPEECH_INT_REQ Cast Error ");
				}

				break;
			}

			case CB_COMMAND_SPEECH_NAME: { // name
				try {
					// The text state 0, 1 or 2 becomes arg1, which picks name, subtitle or text in
					// ReadingState; other states post nothing.
					TextMessage tm = (TextMessage) cmd;
					switch (tm.getState()) {
					case 0:
						handler.obtainMessage(MSG_ID_EMAILDATA_NOTIFY, 0, 0, tm.getText()).sendToTarget();
						break;
					case 1:
						handler.obtainMessage(MSG_ID_EMAILDATA_NOTIFY, 1, 0, tm.getText()).sendToTarget();
						break;
					case 2:
						handler.obtainMessage(MSG_ID_EMAILDATA_NOTIFY, 2, 0, tm.getText()).sendToTarget();
						break;
					default:
						break;
					}

				} catch (ClassCastException e) {
					Logger.debug(TAG, "CB_COMMAND_SPEECH_INT_REQ Cast Error ");
				}

				break;
			}

			case CB_COMMAND_SPEECH_CTRL: { // ReadCtrl
				try {
					StateMessage ctrl = (StateMessage) cmd;
					IntValueHolder helper = new IntValueHolder();
					// Shifts the control state up by one (0 to 1, 1 to 2, 2 to 3), and any other
					// value becomes 0 before the listeners are notified directly.
					switch (ctrl.getState()) {
					case 0:
						helper.setValue(1);
						break;
					case 1:
						helper.setValue(2);
						break;
					case 2:
						helper.setValue(3);
						break;
					default:
						helper.setValue(0);
						break;
					}

					notifyReadOperation(helper);
				} catch (ClassCastException e) {
					Logger.debug(TAG, "CB_COMMAND_SPEECH_CTRL Cast Error ");
				}

				break;

			}

			case CB_COMMAND_SPEECH_MODE_REPLY: {
				try {
					AltModeSwitchCommand as = (AltModeSwitchCommand) cmd;
					// State 0 sends a refresh to the listeners through open(), and state 1 sends a
					// body-read request.
					switch (as.getState()) {
					case 0: {
						open();
						break;
					}
					case 1:
						notifyBodyReadReply();
						break;
					default:
						break;
					}

				} catch (ClassCastException e) {
					Logger.debug(TAG, "CB_COMMAND_SPEECH_MODE_REPLY Cast Error");
				}

				break;
			}

			default:
				Logger.debug(TAG, "Unknown Command Type ");
				break;

			}

		} catch (ClassCastException e) {
			Logger.debug(TAG, "Cast Error :" + e);
		}
	}

	@Override
	public int getCount() {
		Logger.debug(TAG, Logger.callerMethodName());

		// Reads the same preference as isReadEnabledInternal but returns 0, 1 or 2; for example,
		// readwithname gives 2, and an unmatched string stays 0.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		String str_def = res.getString(R.string.msgmode_default);

		String readmode;
		try {
			readmode = sp.getString(context.getResources().getString(R.string.prefvalue_msgoption),
					context.getResources().getString(R.string.msgmode_default));
		} catch (ClassCastException e) {
			readmode = migrateSetting(sp);
		}
		int ret = 0; // invalid

		if (readmode.equals(context.getResources().getString(R.string.msgmode_none))) {
			ret = 0; // invalid
		} else if (readmode.equals(context.getResources().getString(R.string.msgmode_read))) {
			ret = 1; // read
		} else if (readmode.equals(context.getResources().getString(R.string.msgmode_readwithname))) {
			ret = 2; // read with name
		}

		return ret;
	}

	@Override
	public String getName() {
		Logger.error(TAG, "getSender");
		return mailData == null ? null : mailData.getDetail();
	}

	@Override
	public LauncherInfo getInfo() {
		return mailData;
	}

	@Override
	public boolean isBusy() {
		Logger.error(TAG, "isAlreadyMailReception");
		// Busy whenever any message record exists, including an empty one made by
		// EV_SETMESSAGEDUMMY.
		return mailData != null;
	}

	@Override
	public boolean isReady() {
		Logger.debug(TAG, "CancelMailRead()");
		// Finishes at once when no send is pending; otherwise the finish waits for EV_CALL_ENDED.
		// It returns true in both cases.
		synchronized (sendPending) {
			if (sendPending == false) { // If already finished sending, do
										// finish immediately.
				finishRead();
			} else {
				cancelRequested = 1;
			}
		}
		return true;
	}

	@Override
	public void addListener(PanelEventHandler arg0) {
		Logger.error(TAG, "RegistMailControlInfoListener");

		// indexOf uses equals, so an equal handler is added only once.
		if (listeners.indexOf(arg0) == -1) {
			listeners.add(arg0);
		}
		return;
	}

	@Override
	public void removeListener(PanelEventHandler arg0) {
		Logger.error(TAG, "UnRegistMailControlInfoListener");
		if (!listeners.isEmpty()) {
			// Removes only the first equal entry.
			listeners.remove(arg0);
		}

		return;
	}

	@Override
	public void select(int index) {
		Logger.error(TAG, "SetVoiceAuthorizeStatus");
		int status = 0;

		// Maps 1 to 2, 2 to 3, 3 to 5 and 4 to 6; any other index returns without sending.
		switch (index) {
		case 1:
			status = 2;
			break;

		case 2:
			status = 3;
			break;

		case 3:
			status = 5;
			break;

		case 4:
			status = 6;
			break;

		default:
			return;
		}
		sendReadStatus(status);

	}

	/* AppControl */
	@Override
	public void open() {
		Logger.debug(TAG, "StartMailReadAuthorizeReply()");
		for (PanelEventHandler h : this.listeners) {
			h.sendRefresh();
		}
	}

	/* AppControl */
	@Override
	public void close() {
		Logger.debug(TAG, "StartMailReadBody()");
		notifyBodyReadReply();
	}

	/* AppControl */
	@Override
	public void pause() {
		Logger.error(TAG, "MailReplyAuthredy");
		sendAuthorizeRequest(0);
	}

	/* AppControl */
	@Override
	public void pauseSession() {
		Logger.debug(TAG, "EndMailReplyAuthorizeReply()");
		sendAuthorizeRequest(1);
	}

	/* AppControl */
	@Override
	public void resume() {
		Logger.debug(TAG, "EndMailReplyAuthorizeReply()");
		sendAuthorizeRequest(1);
	}

	/* AppControl */
	@Override
	public void reset() {
		Logger.error(TAG, "MailReadAuthredy");
		sendAuthorizeRequest(0);
	}

	public void resetToIdle() {
		// Returns to IdleState without running it. The next handled message re-registers the
		// listeners and then reaches ReadingState.
		state = states[ST_IDLE];
		sendPending = false;
		readMode = 2;
		cancelRequested = 0;
		mailData = null;
	}

	/* AppControl */
	@Override
	public void setIndex(int index) {
		// Index 1 sends 1; index 2 or 3 sends the default 4.
		int status = 4;

		Logger.error(TAG, "SetMailReadStatus");

		switch (index) {
		case 1:
			status = 1;
			// fall through
		case 2:
		case 3:
			sendReadStatus(status);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean accept(TextHolder replyText) {
		Logger.debug(TAG, "StartMailSend()");

		// Requires mailData to be set, because its title and subtitle are copied; the reply text
		// becomes the summary. Returns true whether or not readMode leads to a send.
		LauncherInfo sendData = new LauncherInfo();

		sendData.setTitle(mailData.getTitle());
		sendData.setSubtitle(mailData.getSubtitle());
		sendData.setSummary(replyText.text);

		switch (readMode) {
		case 0:
			finishMailSend(sendData);
			break;

		case 1:
			sendSms(sendData);
			break;
		}

		return true;
	}

	private void sendSms(LauncherInfo sendData) {
		// The receiver is registered before sending so that the result broadcast is not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.send.complete");
		filter.addAction("intent.delivered.complete");
		ReceiverUtil.registerAppReceiver(context, sentReceiver, filter);
		SmsManager smsmanager = SmsManager.getDefault();

		Intent smsIntent = new Intent();
		smsIntent.setAction("intent.send.complete");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across sends.
		PendingIntent sentpending = PendingIntent.getBroadcast(context, 0, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is the destination; on the SMS paths it holds the sender's address from
		// parseSmsBundle or from the "from" extra.
		smsmanager.sendTextMessage(sendData.getTitle(), null, sendData.getSummary(), sentpending, null);

		// Listeners are told right away and do not wait for the result broadcast.
		notifyReplyStatus(Integer.valueOf(USE_CASE_NO_ANSWER_REPLY));
		finishRead();
	}

	public void handleSmsRequest(Bundle extra) {
		Logger.debug(TAG, Logger.callerMethodName());

		// When reading is disabled, readMode and mailData are left untouched.
		if (!isReadEnabledInternal()) {
			return;
		}

		readMode = 1;
		// A NullPointerException, such as from a null bundle, stops before the activity starts. If
		// pdus is missing, mailData is unchanged and the activity still opens.
		try {
			parseSmsBundle(extra);
			Intent intent = new Intent();
			intent.putExtra("tandem_text_read_type", 1);
			intent.setClass(context, TandemTextReadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DeviceStateUtil.acquireWakeLockDefault(context, TandemTextReadActivity.class.getSimpleName());
			context.startActivity(intent);
		} catch (NullPointerException e) {
			return;
		}
	}

	public void parseSmsBundle(Bundle extra) {
		Object[] pdus = (Object[]) extra.get("pdus");
		SmsMessage[] messages = null;
		if (pdus != null) {
			// Expects at least one PDU, because messages[0] is read below for the sender.
			messages = new SmsMessage[pdus.length];

			for (int i = 0; i < messages.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			mailData = new LauncherInfo();
			mailData.setSubtitle(null);
			// The body joins all PDUs; the sender is taken from the first PDU.
			StringBuilder bodyBuilder = new StringBuilder();
			for (SmsMessage m : messages) {
				bodyBuilder.append(m.getMessageBody());
			}
			final String body = bodyBuilder.toString();
			mailData.setSummary(body);

			final String sender = messages[0].getOriginatingAddress();
			mailData.setTitle(sender);

			String contactName = ContactNameUtils.lookupContactName(context, sender);
			// The contact name is used when the lookup gives a non-empty result; otherwise the raw
			// address is shown.
			String name = sender;
			if (!TextUtils.isEmpty(contactName)) {
				name = contactName;
			}
			mailData.setDetail(name);
		}

	}

	public void handleReadRequest(Bundle extra) {
		Logger.debug(TAG, Logger.callerMethodName());

		if (!isReadEnabledInternal()) {
			return;
		}

		// Starts as mail mode; a "Dummy" extra switches to SMS mode so that a reply goes by SMS to
		// the "from" address.
		readMode = 0;
		try {
			if (extra.getString("Dummy") != null) {
				String sender = extra.getString("from");
				String text = extra.getString("Message");

				String contactName = ContactNameUtils.lookupContactName(context, sender);
				String name = sender;
				if (!TextUtils.isEmpty(contactName)) {
					name = contactName;
				}
				readMode = 1;
				mailData = new LauncherInfo();
				mailData.setTitle(sender);
				mailData.setSummary(text);
				mailData.setDetail(name);

				Intent intent = new Intent();
				intent.putExtra("tandem_text_read_type", 1);
				intent.setClass(context, TandemTextReadActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
				intent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				DeviceStateUtil.acquireWakeLockDefault(context, TandemTextReadActivity.class.getSimpleName());
				context.startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.putExtra("tandem_text_read_type", 1);
				intent.setClass(context, TandemTextReadActivity.class);
				intent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				DeviceStateUtil.acquireWakeLockDefault(context, TandemTextReadActivity.class.getSimpleName());
				context.startActivity(intent);
			}
		} catch (NullPointerException e) {
			return;
		}

	}

	private void registerCallListener() {
		Logger.debug(TAG, Logger.callerMethodName());
		// Idle changes are not posted; posted ones are checked again against the live call state
		// when the handler runs.
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Logger.debug(TAG, "onCallStateChantged " + Integer.toString(state));
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					handler.obtainMessage(EV_CALL_STATE_CHANGED, state, 0).sendToTarget();
				}
			}
		};
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Must be the last call: it sets context and listeners to null, and later handler messages end
	 * in the handler's NullPointerException catch.
	 */
	public void release() {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		context.unregisterReceiver(connectReceiver);
		phoneListener = null;
		listeners.clear();
		listeners = null;
		context = null;
	}

}
