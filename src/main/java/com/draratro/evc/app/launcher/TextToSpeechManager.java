/*
 * Runs Android TextToSpeech as a nine-state machine that handles one speech request at a time:
 * wait, speak, pause, then return to idle. Each transition is reported to CountEventHandler
 * listeners as a message code. connect hands the request to the current state, and isConnected
 * asks that state to cancel. The engine's init and utterance callbacks, and the Handler's
 * messages, also forward to whichever state is current. Steps are chained by posting or delaying
 * MSG_SPEECH, MSG_END_WAIT, MSG_END and MSG_CANCEL, and all callback and message handling
 * synchronizes on lock.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.text.TextUtils;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TextToSpeechManager implements ConnectionManager {

	private static final String TS_SPEECH_DEB = "TS_SPEECH_DEB";

	/* TextToSpeechの状態処理. TextToSpeechは様々な状態があり、それらの遷移は構造が複雑なため、状態クラスを作成してそれを遷移させる*/
	private class BaseState {

		protected int stateId;

		public void onInit(int status) {
		};

		public void onUtteranceDone(String utteranceId) {
		};

		public ConnectResult startSpeech(Context context, ConnectRequest request) {
			return new ConnectResult();
		};

		public void stop() {
		};

		public boolean cancelSpeech() {
			return false;
		};

		public boolean speakText() {
			return false;
		};

		public void finishSpeech() {

		};

		/**
		 * Swaps the shared state field: exit the old state, enter the new one, then notify
		 * listeners with a code chosen by the entered state. A state asking for its own id does
		 * nothing. enter() can itself change state (TERMINATE goes on to INIT, and INIT to
		 * INITIALIZING), so those nested notifications reach listeners before the outer one. For
		 * example, IdleState moving to ST_READWAIT sends MSG_SPEECH (20).
		 */
		protected void changeState(int stateid) {

			int command = MSG_INITIALIZE;
			if (stateId != stateid) {
				state.exit();
				state = states[stateid];
				state.enter();

				switch (stateid) {
				case ST_INIT:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE INIT");
					command = MSG_TERMINATE;
					break;
				case ST_TERMINATE:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE TERMINATE");

					break;
				case ST_INITIALIZEING:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE INITIALIZEING");
					command = MSG_IDLE;
					break;
				case ST_IDLE:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE IDLE");
					command = MSG_START_WAIT;
					break;
				case ST_READWAIT:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE READ WAIT");
					command = MSG_SPEECH;
					break;
				case ST_READ:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE READ");
					command = MSG_END_WAIT;
					break;
				case ST_FINISHWAIT:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE FINISH WAIT");
					command = MSG_END;
					break;
				case ST_FINISH:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE FINISH");
					command = MSG_CANCEL;
					break;
				case ST_CANCEL:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE CANCEL");
					command = MSG_CANCEL;
					break;

				default:
					Logger.debug(TS_SPEECH_DEB, "changeState STATE DEFAULT");
					break;
				}
				notifyListeners(command);
			}
		}

		protected void enter() {
		};

		protected void exit() {
		};

	}

	private class InitState extends BaseState {
		public InitState() {
			stateId = ST_INIT;
		};

		/**
		 * Because the engine is created here, every entry into INIT, including the one at the end
		 * of TERMINATE, builds a new engine. Its init callback takes lock and forwards to whatever
		 * state is current.
		 */
		@Override
		protected void enter() {
			super.enter();

			initListener = new OnInitListener() {
				@Override
				public void onInit(int status) {
					synchronized (lock) {
						if (state != null)
							state.onInit(status);
					}
				}

			};
			tts = new TextToSpeech(context.getApplicationContext(), initListener);

			changeState(ST_INITIALIZEING);
		};

		/**
		 * Keeps the request and builds an engine. After a successful init,
		 * InitializingState.onInit starts the kept request through IdleState.startSpeech, which
		 * assigns speechId + 1, the id returned here.
		 */
		public ConnectResult startSpeech(Context context, ConnectRequest request) {
			initListener = new OnInitListener() {
				@Override
				public void onInit(int status) {
					synchronized (lock) {
						if (state != null)
							state.onInit(status);
					}
				}

			};
			currentRequest = request;
			tts = new TextToSpeech(context.getApplicationContext(), initListener);

			changeState(ST_INITIALIZEING);

			return new ConnectResult(speechId + 1);
		};

	}

	private class TerminateState extends BaseState {

		public TerminateState() {
			stateId = ST_TERMINATE;
		};

		/**
		 * Drops the engine, its listeners and the pending request, then re-enters INIT, which
		 * immediately builds a fresh engine. The catch lets a missing engine pass.
		 */
		@Override
		protected void enter() {
			currentRequest = null;

			try {
				tts.shutdown();
			} catch (NullPointerException e) {

			}
			tts = null;

			initListener = null;

			ready = false;
			retry = false;

			utteranceListener = null;

			changeState(ST_INIT);
		};
	}

	private class InitializingState extends BaseState {

		public InitializingState() {
			stateId = ST_INITIALIZEING;
		}

		/**
		 * ERROR sends the machine through TERMINATE, which rebuilds the engine. A request passed
		 * to connect while this state is current reaches BaseState.startSpeech and is not kept;
		 * only a currentRequest stored earlier is resumed below.
		 */
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.ERROR) {
				Logger.error(TS_SPEECH_DEB, "TextToSpeech init error.");
				changeState(ST_TERMINATE);
			} else {

				/* リスナを作成 */
				utteranceListener = new OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(String utteranceId) {
						synchronized (lock) {
							// Completions are ignored while retry is set, that is, between a
							// failed speak that rebuilt the engine and the next successful speak.
							if (true != retry && state != null)
								state.onUtteranceDone(utteranceId);
						}
					}

				};

				try {
					ready = true;
					tts.setOnUtteranceCompletedListener(utteranceListener);

					changeState(ST_IDLE);

					// A request kept across an engine rebuild, whether by InitState.startSpeech or
					// by a failed speak, is resumed here through IdleState.startSpeech, which
					// assigns it a new id.
					if (currentRequest != null) {
						state.startSpeech(context, currentRequest);
					}
				} catch (Exception e) {
					/* 作れなければ解放 */
					tts.shutdown();

					Logger.error(TS_SPEECH_DEB, "TextToSpeech setListener error.");
					changeState(ST_TERMINATE);
				}
			}
		}
	}

	private class IdleState extends BaseState {
		public IdleState() {
			stateId = ST_IDLE;
		};

		@Override
		public ConnectResult startSpeech(Context context, ConnectRequest request) {
			currentRequest = request;

			speechId++;
			// Ids count up and wrap: at 29999 the increment gives 30000, which is reset to 0.
			if (speechId == 30000)
				speechId = 0;

			changeState(ST_READWAIT);
			// MSG_SPEECH is scheduled from a posted runnable, so it is queued after the current
			// handler work. currentRequest.port serves as the delay in milliseconds before
			// speaking.
			handler.post(new Runnable() {
				public void run() {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_SPEECH), currentRequest.port);
				}
			});

			return new ConnectResult(speechId);
		};

		@Override
		public boolean speakText() {
			Logger.debug(TS_SPEECH_DEB, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			speechId++;
			if (speechId == 30000)
				speechId = 0;

			changeState(ST_READWAIT);
			handler.post(new Runnable() {
				public void run() {
					if (currentRequest != null) {
						handler.sendMessageDelayed(handler.obtainMessage(MSG_SPEECH), currentRequest.port);
					} else {
						changeState(ST_IDLE);
					}
				}
			});
			return true;
		};

	}

	private class ReadWaitState extends BaseState {
		public ReadWaitState() {
			stateId = ST_READWAIT;
		}

		@Override
		public void stop() {
			handler.sendMessageDelayed(handler.obtainMessage(MSG_SPEECH), 100);
		}

		@Override
		public void onUtteranceDone(String utteranceId) {
			Logger.debug(TS_SPEECH_DEB, "StateReadWait Speech Completed " + utteranceId + " " + Integer.toString(speechId));

			String currentID = String.format("%s%d", SPEECH_ID_STR, speechId);
			if (utteranceId.equals(currentID) == true) {
				handler.sendMessage(handler.obtainMessage(MSG_SPEECH));
			}
		}

		@Override
		public boolean cancelSpeech() {

			// Removing the queued MSG_SPEECH stops the delayed start. The posted MSG_CANCEL then
			// reaches CancelState.stop, which clears the request and returns to IDLE.
			handler.removeMessages(MSG_SPEECH);

			changeState(ST_CANCEL);
			handler.post(new Runnable() {
				public void run() {
					handler.sendMessage(handler.obtainMessage(MSG_CANCEL));
				}
			});

			return true;
		}

		@Override
		public boolean speakText() {
			if (TextUtils.isEmpty(currentRequest.address) == false) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The utterance id ties the engine's completion callback to this request; for
				// example, speechId 7 gives "SPEECH_ID_7". Audio goes to the DTMF stream, and
				// QUEUE_FLUSH drops anything still queued.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.format("%s%d", SPEECH_ID_STR, speechId));
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_DTMF));

				if (tts.speak(currentRequest.address, TextToSpeech.QUEUE_FLUSH, params) == TextToSpeech.SUCCESS) {
					changeState(ST_READ);
					retry = false;
				} else {
					// On a first failed speak, re-entering ST_INIT builds a fresh engine while
					// keeping currentRequest, so InitializingState.onInit resumes the same
					// request. retry is then set, so a second failure goes to TERMINATE instead.
					if (true == retry) {
						changeState(ST_TERMINATE);
						retry = false;
					} else {
						changeState(ST_INIT);
						state.startSpeech(context, currentRequest);
						retry = true;
					}
				}
			} else {
				// Empty text is never sent to the engine. Moving to READ and handing ReadState its
				// own current id completes the request at once, so it still passes through the
				// finish delay.
				String currentID = String.format("%s%d", SPEECH_ID_STR, speechId);
				changeState(ST_READ);
				state.onUtteranceDone(currentID);
				retry = false;
			}
			return true;
		}
	}

	private class ReadState extends BaseState {
		public ReadState() {
			stateId = ST_READ;
		}

		@Override
		public boolean cancelSpeech() {
			speechId++;
			final HashMap<String, String> params = new HashMap<String, String>();

			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.format("%s%d", SPEECH_ID_STR, speechId));
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_DTMF));
			tts.playSilence(50, TextToSpeech.QUEUE_FLUSH, params);

			changeState(ST_CANCEL);

			return true;
		}

		@Override
		public void onUtteranceDone(String utteranceId) {
			String currentID = String.format("%s%d", SPEECH_ID_STR, speechId);
			if (utteranceId.equals(currentID) == true) {
				Logger.debug(TS_SPEECH_DEB, "StateRead Speech Completed " + utteranceId);

				// The id suffix is parsed back to a number, for example "SPEECH_ID_12" gives 12,
				// and attached to the MSG_END_WAIT message.
				final int compId = Integer.parseInt(utteranceId.substring(SPEECH_ID_STR.length(), utteranceId.length()));
				Logger.info(TS_SPEECH_DEB, String.format("compID:%d Read Count:%d", compId, speechId));

				changeState(ST_FINISHWAIT);
				handler.post(new Runnable() {
					public void run() {
						// currentRequest.timeout is the pause after speech ends before
						// MSG_END_WAIT asks FinishWaitState to finish.
						handler.sendMessageDelayed(handler.obtainMessage(MSG_END_WAIT, compId), currentRequest.timeout);
					}
				});
			}

		}
	}

	private class FinishWaitState extends BaseState {
		public FinishWaitState() {
			stateId = ST_FINISHWAIT;
		}

		@Override
		public void finishSpeech() {
			changeState(ST_FINISH);
			handler.post(new Runnable() {
				public void run() {
					handler.sendMessage(handler.obtainMessage(MSG_END));
				}
			});

		}

		@Override
		public boolean cancelSpeech() {
			changeState(ST_CANCEL);
			handler.post(new Runnable() {
				public void run() {
					handler.sendMessage(handler.obtainMessage(MSG_CANCEL));
				}
			});
			return true;
		}

	}

	private class FinishState extends BaseState {
		public FinishState() {
			stateId = ST_FINISH;
		}

		@Override
		public boolean cancelSpeech() {
			changeState(ST_CANCEL);
			handler.post(new Runnable() {
				public void run() {
					handler.sendMessage(handler.obtainMessage(MSG_CANCEL));
				}
			});

			return true;
		}

		@Override
		public void finishSpeech() {

			currentRequest = null;
			changeState(ST_IDLE);
		}
	}

	private class CancelState extends BaseState {
		public CancelState() {
			stateId = ST_CANCEL;
		}

		@Override
		public ConnectResult startSpeech(Context context, ConnectRequest request) {
			currentRequest = request;

			changeState(ST_READWAIT);
			return new ConnectResult(speechId + 1);
		}

		@Override
		public void stop() {

			currentRequest = null;
			changeState(ST_IDLE);
		}

		@Override
		public void onUtteranceDone(String utteranceId) {
			String currentID = String.format("%s%d", SPEECH_ID_STR, speechId);
			if (utteranceId.equals(currentID) == true) {
				Logger.debug(TS_SPEECH_DEB, "StateCancel Speech Completed " + utteranceId);

				stop();
			}
		}
	}

	/**
	 * Indexed by the ST_ constants. changeState swaps state among these instances, so each state
	 * object is reused across requests.
	 */
	private BaseState[] states;

	private BaseState state;

	private final Object lock = new Object();

	private static final int ST_INIT = 0;
	private static final int ST_TERMINATE = 1;
	private static final int ST_INITIALIZEING = 2;
	private static final int ST_IDLE = 3;
	private static final int ST_READWAIT = 4;
	private static final int ST_READ = 5;
	private static final int ST_FINISHWAIT = 6;
	private static final int ST_FINISH = 7;
	private static final int ST_CANCEL = 8;

	private Handler handler;

	private static final int MSG_TERMINATE = 16;
	private static final int MSG_INITIALIZE = 17;
	private static final int MSG_IDLE = 18;
	private static final int MSG_START_WAIT = 19;
	private static final int MSG_SPEECH = 20;
	private static final int MSG_END_WAIT = 21;
	private static final int MSG_END = 22;
	private static final int MSG_CANCEL = 23;

	/**
	 * Id of the request in progress. It is embedded in utterance ids so that completions can be
	 * matched to that request.
	 */
	private int speechId;
	private static final String SPEECH_ID_STR = "SPEECH_ID_";

	private TextToSpeech tts;
	private boolean ready;
	private boolean retry;

	private OnInitListener initListener;
	private Context context;
	private ConnectRequest currentRequest;
	private OnUtteranceCompletedListener utteranceListener;

	private ArrayList<CountEventHandler> listeners;

	public TextToSpeechManager(Context con) {
		listeners = new ArrayList<CountEventHandler>();

		tts = null;
		ready = false;
		retry = false;

		speechId = 0;

		this.context = con;

		// The no-argument Handler binds to the constructing thread's Looper, so every
		// message-driven state step runs on that thread, one at a time.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				synchronized (lock) {
					if (state == null)
						return;
					// Each code goes to the current state, whose override decides what it means.
					// States without an override fall back to BaseState's no-op or false-returning
					// defaults.
					switch (msg.what) {
					case MSG_TERMINATE:
						Logger.error(TS_SPEECH_DEB, "MSG_TERMINATE");
						break;
					case MSG_INITIALIZE:
						Logger.error(TS_SPEECH_DEB, "MSG_INITIALIZE");
						break;
					case MSG_IDLE:
						Logger.error(TS_SPEECH_DEB, "MSG_IDLE");
						break;
					case MSG_START_WAIT:
						Logger.error(TS_SPEECH_DEB, "MSG_START_WAIT");

						state.startSpeech(null, currentRequest);
						break;
					case MSG_SPEECH:
						Logger.error(TS_SPEECH_DEB, "MSG_SPEECH");

						state.speakText();
						break;
					case MSG_END_WAIT:
						Logger.error(TS_SPEECH_DEB, "MSG_END_WAIT");

						state.finishSpeech();
						break;
					case MSG_END:
						Logger.error(TS_SPEECH_DEB, "MSG_END");

						state.finishSpeech();
						break;
					case MSG_CANCEL:
						Logger.error(TS_SPEECH_DEB, "MSG_CANCEL");

						state.stop();
						break;
					}
				}
			}
		};

		// The nine slots match ST_INIT through ST_CANCEL, 0 to 8.
		states = new BaseState[9];
		states[ST_INIT] = new InitState();
		states[ST_TERMINATE] = new TerminateState();
		states[ST_INITIALIZEING] = new InitializingState();
		states[ST_IDLE] = new IdleState();
		states[ST_READWAIT] = new ReadWaitState();
		states[ST_READ] = new ReadState();
		states[ST_FINISHWAIT] = new FinishWaitState();
		states[ST_FINISH] = new FinishState();
		states[ST_CANCEL] = new CancelState();

		// Entering InitState builds the engine and moves to INITIALIZING during construction,
		// which notifies listeners. The listener list is therefore created first, and it is still
		// empty at this point.
		state = states[ST_INIT];
		state.enter();
	}

	/**
	 * Codes arrive on whichever thread changed state, which can be the handler's thread or the
	 * engine's init or utterance callback.
	 */
	private void notifyListeners(int status) {

		Iterator<CountEventHandler> it = listeners.iterator();
		while (it.hasNext())
			it.next().send(status);

	}

	@Override
	public ConnectResult connect(Context context, ConnectRequest request) {

		Logger.debug(TS_SPEECH_DEB, "Speak: " + request.address);
		return state.startSpeech(context, request);

	}

	public void release() {
		synchronized (lock) {
			// Pending callbacks and messages are cleared first, then state is nulled under lock.
			// Any engine callback or message that arrives later finds state null and returns.
			handler.removeCallbacksAndMessages(null);
			this.states = null;
			this.state = null;
			listeners.clear();
			listeners = null;
			ready = false;
			if (tts != null)
				tts.shutdown();
			tts = null;
			context = null;
		}

	}

	@Override
	public void addListener(CountEventHandler list) {
		listeners.add(list);
	}

	public void onPause() {

	}

	@Override
	public void removeListener(CountEventHandler list) {
		// The empty check only skips the call; removing an absent listener leaves the list
		// unchanged either way.
		if (listeners.isEmpty() != true)
			listeners.remove(list);
	}

	public void onResume() {

	}

	public boolean isReady() {
		boolean isValid = false;
		try {

			// ready alone is not enough: the engine must also report a default engine name and a
			// language. A null tts throws NullPointerException, which leaves the result false.
			if (ready == true && TextUtils.isEmpty(tts.getDefaultEngine()) == false && tts.getLanguage() != null) {
				isValid = true;
			}
		} catch (NullPointerException e) {

		}
		return isValid;
	}

	@Override
	public boolean isConnected() {
		Logger.debug(TS_SPEECH_DEB, "Cancel");

		// The cancel result is discarded, and true is returned in every case. What cancelling does
		// depends on the current state, and states without an override do nothing.
		if (state.cancelSpeech()) {

		}
		return true;
	}

}
