/*
 * Connects Bluetooth headset audio (SCO) and voice-recognition state to the launcher's voice UI
 * and to registered status callbacks. The constructor chooses a path by API level. Below Honeycomb
 * it listens for AudioManager SCO broadcasts and uses LegacyHeadsetService. From Honeycomb on it
 * listens for BluetoothHeadset audio broadcasts and binds a headset profile proxy asynchronously,
 * setting serviceReady once HeadsetController wraps it. setLevel opens the audio path and pause
 * closes it; the receivers then report a connection through onStateChanged and a disconnection,
 * one second later, through onReady. Packets arrive through dispatchCommand, and release must be
 * called to unregister receivers and stop the scheduler.
 */
package com.draratro.evc.app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.draratro.evc.app.launcher.util.BluetoothProfileBase;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.HeadsetController;
import com.draratro.evc.app.launcher.util.LegacyHeadsetService;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.TaskScheduler;
import com.draratro.evc.app.launcher.util.TickCounter;
import com.draratro.evc.app.launcher.voice.TandemVoiceLauncherActivity;

import java.util.ArrayList;

public class BluetoothVoiceController implements PlayerController {
    /**
     * Shortcut recorded by addDevice or read from the session in stop, and cleared by start and
     * clearState. getResultCode returns 255 while it is null.
     */
    private ShortcutInfo lastResult;

    /**
     * Voice UI handlers added by setViewHandler. Duplicates are not filtered, so a handler added
     * twice receives each send and sendStart twice.
     */
    private ArrayList<SignalEventHandler> voiceListeners = new ArrayList<SignalEventHandler>();

    /**
     * Status callbacks. addCallback skips one that is already present, so each is notified once
     * per event.
     */
    private ArrayList<PlayerController.ChangeCallback> statusListeners = new ArrayList<PlayerController.ChangeCallback>();
    /**
     * Session phase written by the public methods: 0 after start or clearState, 1 on
     * requestVoiceStart, 2 on setThreshold, 3 on addDevice and 5 on stop. isVoiceActive tests only
     * for 5.
     */
    private int state = 0;
    /**
     * Latest audio-link state recorded by setScoConnected and by headsetReceiver.
     */
    private boolean scoConnected = false;

    /**
     * The no-argument Handler fields bind to the Looper of the creating thread, so this must be
     * constructed on a thread that has one.
     */
    public BluetoothVoiceController(Context context) {
        this.context = context;
        bluetoothProxy = new TaskScheduler();
        // Field initializers run before this body, so messageHandler already exists here. setLevel
        // later adds SCO timeout counters to this scheduler, and the receivers remove them.
        bluetoothProxy.start(messageHandler);
        // Before Honeycomb there is no getProfileProxy for the headset profile, so the
        // AudioManager SCO broadcast is the only source of audio state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            scoAction = AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
            IntentFilter filter = new IntentFilter();
            filter.addAction(scoAction);
            this.context.registerReceiver(this.scoReceiver, filter);
            // On this path serviceReady is set when the legacy service connects, but the
            // pre-Honeycomb branches of setLevel and pause never read it.
            headsetHelper = new LegacyHeadsetService(this.context
                    .getApplicationContext(),
                    new LegacyHeadsetService.ServiceCallback() {

                        @Override
                        public void onConnected() {
                            // The flag is written on the thread that owns handler rather than on
                            // the thread that delivers the binding callback.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (serviceReady) {
                                        serviceReady = true;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDisconnected() {
                        }
                    });

        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            this.context.registerReceiver(this.headsetReceiver, filter);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Without a default adapter the proxy is never requested, so headsetHelper stays null
            // and later headset calls end in the NullPointerException handlers.
            if (null == adapter) {
                Logger.errorCurrentMethod();
            } else {
                // getProfileProxy answers asynchronously. Until onServiceConnected runs,
                // serviceReady stays false and setLevel and pause put off their work by one
                // second.
                adapter.getProfileProxy(this.context,
                        new BluetoothProfile.ServiceListener() {

                            @Override
                            public void onServiceConnected(int profile,
                                                           BluetoothProfile proxy) {
                                Logger.errorCurrentMethod();
                                try {
                                    // The proxy is cast to BluetoothHeadset because HEADSET is the
                                    // profile requested. headsetHelper is assigned on the callback
                                    // thread, and the ready flag follows through handler.
                                    headsetHelper = new HeadsetController(
                                            BluetoothVoiceController.this.context
                                                    .getApplicationContext(),
                                            (BluetoothHeadset) proxy);
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            synchronized (serviceReady) {
                                                serviceReady = true;
                                            }
                                        }
                                    });
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    Logger.errorCurrentMethod();
                                }
                            }

                            @Override
                            public void onServiceDisconnected(int profile) {
                            }
                        },
                        BluetoothProfile.HEADSET);
            }
        }
    }

    /**
     * Records the new link state and passes it at once to every status callback through
     * onStateChanged.
     */
    private void setScoConnected(boolean scoConnected) {
        this.scoConnected = scoConnected;
        notifyStatusListeners(scoConnected);
    }

    private void notifyStatusListeners(boolean status) {
        for (PlayerController.ChangeCallback l : statusListeners) {
            l.onStateChanged(status);
        }
    }

    /**
     * Calls sendStart on every voice handler; dispatchCommand uses this for command 56.
     */
    private void notifyVoiceCancel() {
        for (SignalEventHandler l : voiceListeners) {
            l.sendStart();
        }
    }

    /**
     * Starts TandemVoiceLauncherActivity with the SessionManager state as
     * VOICE_LAUNCHER_START_KEY. States 0 to 4 pass through unchanged, and any other value, such as
     * 7 or -1, is sent as 0. A default wake lock is taken before the activity starts.
     */
    private void launchVoiceActivity() {
        int event = SessionManager.getInstance().getState();
        // Start voice activity
        Intent startVoicePanelIntent = new Intent();
        // context is not necessarily an Activity, and starting an activity from another kind of
        // context without NEW_TASK can throw.
        startVoicePanelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startVoicePanelIntent.setClassName(context,
                TandemVoiceLauncherActivity.class.getName());
        switch (event) {
            case 0:
                startVoicePanelIntent.putExtra("VOICE_LAUNCHER_START_KEY", 0);
                break;
            case 1:
                startVoicePanelIntent.putExtra("VOICE_LAUNCHER_START_KEY", 1);
                break;
            case 2:
                startVoicePanelIntent.putExtra("VOICE_LAUNCHER_START_KEY", 2);
                break;
            case 3:
                startVoicePanelIntent.putExtra("VOICE_LAUNCHER_START_KEY", 3);
                break;
            case 4:
                startVoicePanelIntent.putExtra("VOICE_LAUNCHER_START_KEY", 4);
                break;
            default:
                startVoicePanelIntent.putExtra("VOICE_LAUNCHER_START_KEY", 0);
                break;
        }
        DeviceStateUtil.acquireWakeLockDefault(context, this.getClass()
                .getSimpleName());
        context.startActivity(startVoicePanelIntent);
    }

    /**
     * Resolves the device named by getBluetoothAddress. An address that getRemoteDevice rejects
     * with IllegalArgumentException gives null. A missing adapter throws NullPointerException,
     * which the caller isActive catches.
     */
    private BluetoothDevice getBluetoothDevice() {
        String address = getBluetoothAddress();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btDevice = null;
        try {
            btDevice = adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return btDevice;
    }

    /**
     * Asks the helper to start voice recognition on its connected device and returns whether the
     * request was accepted. A null headsetHelper, before the proxy binds or after release, is
     * caught as a NullPointerException and reported as false.
     */
    private boolean startVoiceRecognition() {
        boolean startResult = false;
        try {
            headsetHelper.isVoiceDialingEnabled(context);
            BluetoothDevice device = headsetHelper.getConnectedDevice();
            startResult = headsetHelper.startVoiceRecognition(device);
            if (startResult) {
                Logger.debug("TS_VOICE_DEB",
                        "startVoiceRecognition true");
            } else {
                Logger.error("TS_VOICE_DEB",
                        "startVoiceRecognition false");
            }
        } catch (NullPointerException e) {
            Logger.debug("TS_VOICE_DEB", "BTHeadSet is null.", e);
        }
        return startResult;
    }

    /**
     * Counterpart of startVoiceRecognition: it returns false both when the helper refuses and when
     * headsetHelper is null.
     */
    private boolean stopVoiceRecognition() {
        boolean stopResult = false;
        try {
            BluetoothDevice device = headsetHelper.getConnectedDevice();
            stopResult = headsetHelper.stopVoiceRecognition(device);
            if (stopResult) {
                Logger.debug("TS_VOICE_DEB",
                        "stopVoiceRecognition true");
            } else {
                Logger.error("TS_VOICE_DEB",
                        "stopVoiceRecognition false");
            }
        } catch (NullPointerException e) {
            Logger.debug("TS_VOICE_DEB", "BTHeadSet is null.", e);
        }
        return stopResult;
    }

    /**
     * Set by the constructor and cleared by release, so methods that use it cannot run after
     * release.
     */
    Context context = null;

    /**
     * Holds LegacyHeadsetService before Honeycomb, or HeadsetController around the bound proxy
     * from Honeycomb on. It is null until binding completes, when there is no adapter, and after
     * release.
     */
    BluetoothProfileBase headsetHelper;
    /**
     * Timer host started with messageHandler. Its SCO timeout counters are created with first
     * argument 1000, the value that findCounter looks up when the receivers cancel them.
     */
    TaskScheduler bluetoothProxy;
    /**
     * Receives scheduler messages. Its switch has no cases, so every message is only logged with
     * the calling method's name and msg.what.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger
                    .debug("TS_VOICE_DEB", Thread.currentThread().getStackTrace()[2]
                            .getMethodName()
                            + ":" + Integer.toString(msg.what));
            try {
                switch (msg.what) {
                    default:
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Resets the phase to 0 and drops lastResult, so getResultCode returns 255 afterwards.
     */
    public void clearState() {
        lastResult = null;
        state = 0;
    }

    @Override
    public void setLevel(int vc_level) {
        Logger.debug("TS_VOICE_DEB", Logger.callerMethodName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            IntentFilter scoStateIntent = new IntentFilter(scoAction);
            // Registering a null receiver returns the current sticky SCO intent without
            // subscribing. The result is null if nothing has been broadcast yet, and the catch
            // below treats that as disconnected.
            Intent sticky = context.registerReceiver(null, scoStateIntent);
            try {
                int scoState = sticky.getIntExtra(
                        AudioManager.EXTRA_SCO_AUDIO_STATE,
                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    // Posted so that listeners run on handler's thread, not on the caller's.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            setScoConnected(true);
                        }
                    });
                } else {
                    AudioManager manager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    manager.startBluetoothSco();
                    // The timeout length comes from R.integer.bluetooth_sco_timeout, and onTrigger
                    // reports the link as down. scoReceiver removes this counter on the next SCO
                    // broadcast, so a connect that arrives in time cancels the failure report.
                    bluetoothProxy
                            .addCounter(new TickCounter(
                                    1000, context
                                    .getResources()
                                    .getInteger(
                                            R.integer.bluetooth_sco_timeout),
                                    false) {

                                @Override
                                public void onTrigger() {
                                    setScoConnected(false);
                                    super.onTrigger();
                                }
                            });
                }
            } catch (NullPointerException e) {
                AudioManager manager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                manager.startBluetoothSco();
                bluetoothProxy
                        .addCounter(new TickCounter(
                                1000, context
                                .getResources()
                                .getInteger(
                                        R.integer.bluetooth_sco_timeout),
                                false) {

                            @Override
                            public void onTrigger() {
                                setScoConnected(false);
                                super.onTrigger();
                            }
                        });
            }
        } else {
            synchronized (serviceReady) {
                // With the proxy not yet bound, one delayed attempt runs after 1000 ms. If
                // headsetHelper is still null by then, startVoiceRecognition returns false and
                // listeners receive false.
                if (!serviceReady) {
                    // headset profile proxy is not ready yet
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!startVoiceRecognition()) {
                                setScoConnected(false);
                            }
                        }
                    }, 1000);
                } else {
                    try {
                        BluetoothDevice device = headsetHelper
                                .getConnectedDevice();
                        if (headsetHelper.isAudioConnected(device)) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    setScoConnected(true);
                                }
                            });
                        } else if (!startVoiceRecognition()) {
                            setScoConnected(false);
                        }
                    } catch (NullPointerException e) {
                        Logger.debug("TS_VOICE_DEB",
                                "BTHeadSet is null.", e);
                    }
                }
            }
        }

    }

    @Override
    public void addDevice(ShortcutInfo shortcutInfo) {
        // Marks phase 3 and stores the shortcut, so getResultCode reports its icon type.
        state = 3;
        lastResult = shortcutInfo;

    }

    @Override
    public void setViewHandler(SignalEventHandler handler) {
        // Appends without a duplicate check, unlike addCallback.
        voiceListeners.add(handler);

    }

    @Override
    public void setThreshold(ThresholdHolder th) {
        // Sets phase 2 and forwards a ModePacket. Thresholds 0 to 9 become the same mode number,
        // and any other value becomes mode 0; for example, 12 gives 0.
        state = 2;

        ModePacket sm = new ModePacket();
        switch (th.getThreshold()) {
            case 0:
                sm.setMode(0);
                break;
            case 1:
                sm.setMode(1);
                break;
            case 2:
                sm.setMode(2);
                break;
            case 3:
                sm.setMode(3);
                break;
            case 4:
                sm.setMode(4);
                break;
            case 5:
                sm.setMode(5);
                break;
            case 6:
                sm.setMode(6);
                break;
            case 7:
                sm.setMode(7);
                break;
            case 8:
                sm.setMode(8);
                break;
            case 9:
                sm.setMode(9);
                break;
            default:
                sm.setMode(0);
                break;
        }
        // onUnhandledCommand is empty in this class, so the packet has an effect only in a
        // subclass that overrides it.
        onUnhandledCommand(sm);

    }

    @Override
    public void addCallback(ChangeCallback callback) {
        // indexOf compares with equals, so a callback equal to one already registered is not added
        // again.
        if (statusListeners.indexOf(callback) == -1) {
            statusListeners.add(callback);
        }
    }

    /**
     * Passes a SetModePacket to every registered voice handler through send.
     */
    public void notifyVoiceCommand(SetModePacket packet) {
        for (SignalEventHandler l : voiceListeners) {
            l.send(packet);
        }
    }

    /**
     * Routes packets by command code. Code 22 with mode 20 launches the voice activity. Code 55
     * requests a voice start when the owner shortcut is in mode 1, 2, 3 or 5. Code 56 calls
     * sendStart on the voice handlers. Other codes are ignored.
     */
    public void dispatchCommand(CommandPacket cp) {
        SetModePacket smp;

        switch (cp.getCommand()) {
            case 22:
                smp = (SetModePacket) cp;
                if (20 == smp.getMode()) {
                    launchVoiceActivity();
                }
                break;
            case 55:
                // getOwner returns null in this class, so this branch goes on only when a subclass
                // supplies a shortcut.
                Shortcut shortcut = this.getOwner();
                if ((shortcut != null)
                        && ((1 == shortcut.getMode())
                        || (2 == shortcut.getMode())
                        || (3 == shortcut.getMode()) || (5 == shortcut
                        .getMode()))) {
                    try {
                        this.requestVoiceStart();
                    } catch (ClassCastException cce) {
                        Logger
                                .debug("TS_VOICE_DEB", "CB_COMMAND_VOICE_ON Cast Error ");
                    }
                }
                break;
            case 56:
                try {
                    notifyVoiceCancel();
                } catch (ClassCastException cce) {
                    Logger.debug("TS_VOICE_DEB", "CB_COMMAND_VOICE_CXL Cast Error ");
                }
                break;
        }

    }

    public void onIdle() {

    }

    @Override
    public void removeDevice(ShortcutInfo shortcutInfo) {
        // Stores the shortcut as SessionManager's current session, which stop later reads back
        // into lastResult. A null argument throws when its label is read.
        Logger.debug("TS_VOICE_DEB", Logger.callerMethodName() + " "
                + shortcutInfo.getLabel());

        SessionManager.getInstance().setSession(shortcutInfo);
    }

    @Override
    public void removeViewHandler(SignalEventHandler handler) {
        voiceListeners.remove(handler);

    }

    @Override
    public void removeCallback(ChangeCallback callback) {
        statusListeners.remove(callback);
    }

    /**
     * Action used to read the sticky SCO intent in setLevel and pause. The constructor assigns the
     * same value again before Honeycomb.
     */
    private String scoAction = AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
    /**
     * SCO listener used before Honeycomb. Every SCO broadcast first cancels the pending timeout
     * counter. CONNECTED then reports true, DISCONNECTED schedules onReady one second later, and
     * CONNECTING or ERROR change nothing more.
     */
    private BroadcastReceiver scoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("TS_VOICE_DEB", "Sco Status Receiver onReceive");
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)) {
                int state = intent
                        .getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                Logger.debug("TS_VOICE_DEB", action + " STATE:"
                        + Integer.toHexString(state));
                bluetoothProxy.removeCounter(bluetoothProxy
                        .findCounter(1000));
                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        setScoConnected(true);
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        // DISCONNECTED falls through into the empty cases, which only break.
                        scheduleScoDisconnect();
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    default:
                        break;

                }
            }
        }
    };
    /**
     * Headset audio listener used from Honeycomb on. Every broadcast cancels the pending counter.
     * CONNECTED reports true, DISCONNECTED stops voice recognition and schedules onReady, and
     * CONNECTING is ignored.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger
                    .debug("TS_VOICE_DEB", "headset audio Status Receiver onReceive");
            String action = intent.getAction();
            if (action
                    .equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                int prevState = intent.getIntExtra(
                        BluetoothHeadset.EXTRA_PREVIOUS_STATE,
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                Logger.debug("TS_VOICE_DEB", action + " STATE:"
                        + Integer.toHexString(state));
                bluetoothProxy.removeCounter(bluetoothProxy
                        .findCounter(1000));
                switch (state) {
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        scoConnected = true;
                        setScoConnected(true);
                        break;
                    case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                        break;
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                        stopVoiceRecognition();
                        scheduleScoDisconnect();
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Always returns null in this class; it supplies the address from which isActive resolves its
     * device.
     */
    public String getBluetoothAddress() {
        return null;
    }

    /**
     * Bound to the constructing thread's Looper. Every posted status notice and every one-second
     * retry runs on it.
     */
    private Handler handler = new Handler();
    /**
     * Starts false and is set true only in the service-connection callbacks; nothing here sets it
     * back to false.
     */
    private Boolean serviceReady = false;

    /**
     * Puts off the disconnect notice by 1000 ms. Both receivers and pause call this.
     */
    private void scheduleScoDisconnect() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyScoDisconnected();

            }
        }, 1000);
    }

    /**
     * A disconnection is reported through onReady, while onStateChanged carries connect results,
     * refused starts and timeouts.
     */
    private void notifyScoDisconnected() {
        for (PlayerController.ChangeCallback l : statusListeners) {
            l.onReady();
        }
    }

    /**
     * Unregisters the receiver chosen by the same API check the constructor used to register it.
     * It then closes the profile if one is bound, drops its references and stops the scheduler. It
     * can be called only once, since bluetoothProxy is null afterwards.
     */
    public void release() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.context.unregisterReceiver(this.scoReceiver);
        } else {
            this.context.unregisterReceiver(this.headsetReceiver);
        }
        try {
            // A headsetHelper that never bound is null, and the catch lets release continue.
            this.headsetHelper.closeProfile();
        } catch (NullPointerException e) {

        }

        this.headsetHelper = null;
        this.context = null;
        this.bluetoothProxy.stop();
        this.bluetoothProxy = null;

    }

    @Override
    public void start() {
        // Begins a new session at phase 0 with no result.
        state = 0;
        lastResult = null;

    }

    @Override
    public void stop() {
        // Marks phase 5, which isVoiceActive reports as true, and loads lastResult from the
        // current session, for example the shortcut last passed to removeDevice.
        state = 5;
        lastResult = SessionManager.getInstance().getSession();

    }

    /**
     * Sets phase 1 and passes onUnhandledCommand a status packet with type 14, text "VOICE RECOG",
     * flag true and code 255.
     */
    public void requestVoiceStart() {
        state = 1;

        StatusPacket sp = new StatusPacket();
        sp.setType(14);
        sp.setText("VOICE RECOG");
        sp.setFlag(true);
        sp.setCode(255);
        onUnhandledCommand(sp);
    }

    /**
     * 255 means no result is stored; otherwise the stored shortcut's icon type is returned.
     */
    public int getResultCode() {
        if (lastResult == null) {
            return 255;
        } else {
            return lastResult.getIconType();
        }
    }

    @Override
    public int getLevel() {
        // Returns the same SessionManager state that launchVoiceActivity maps into its start
        // extra.
        int level = SessionManager.getInstance().getState();
        return level;
    }

    /**
     * Empty hook that receives the packets built by setThreshold and requestVoiceStart; subclasses
     * override it to act on them.
     */
    protected void onUnhandledCommand(CommandPacket cp) {
    }

    public boolean isVoiceActive() {
        return state == 5;
    }

    @Override
    public void pause() {
        Logger.debug("TS_VOICE_DEB", Logger.callerMethodName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            IntentFilter scoStateIntent = new IntentFilter(scoAction);
            Intent sticky = context.registerReceiver(null, scoStateIntent);
            // The default here is CONNECTED, unlike in setLevel, so a missing extra leads to
            // stopBluetoothSco instead of a simulated disconnect.
            int scoState = AudioManager.SCO_AUDIO_STATE_CONNECTED;
            try {
                scoState = sticky.getIntExtra(
                        AudioManager.EXTRA_SCO_AUDIO_STATE,
                        AudioManager.SCO_AUDIO_STATE_CONNECTED);
                if (scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleScoDisconnect();
                        }
                    });
                } else {
                    AudioManager manager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    manager.stopBluetoothSco();
                }
            } catch (NullPointerException e) {
                AudioManager manager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                manager.stopBluetoothSco();
            }
        } else {
            synchronized (serviceReady) {
                if (!serviceReady) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            stopVoiceRecognition();
                        }
                    }, 1000);
                } else {
                    try {
                        BluetoothDevice device = headsetHelper
                                .getConnectedDevice();
                        if (!headsetHelper.isAudioConnected(device)) {
                            stopVoiceRecognition();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    scheduleScoDisconnect();
                                }
                            });
                        } else {
                            // With audio up, the AUDIO_DISCONNECTED broadcast that follows makes
                            // headsetReceiver schedule onReady.
                            stopVoiceRecognition();
                        }
                    } catch (NullPointerException e) {
                        Logger.debug("TS_VOICE_DEB",
                                "BTHeadSet is null.", e);
                    }
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        boolean connected = false;
        try {
            BluetoothDevice btDevice = getBluetoothDevice();
            connected = headsetHelper.isConnected(btDevice);
        } catch (NullPointerException e) {
            Logger.debug("TS_VOICE_DEB", "BTHeadSet is null.", e);
        }
        return connected;
    }

    @Override
    public Shortcut getOwner() {
        return null;
    }

}
