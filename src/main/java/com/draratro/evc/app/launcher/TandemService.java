/*
 * Runs as the hub between a Bluetooth SPP link service and the app's feature controllers. It binds
 * to the SPP service through the ITandemSppService AIDL interface and receives its events through
 * statusCallback on binder threads. Incoming payloads are decoded by MessageFactory and posted to
 * handler, whose what code chooses the controller that runs the packet on the main thread.
 * Outgoing packets from every controller go back through sendToSpp. Broadcast receivers react to
 * Bluetooth, head unit status, SMS and smart extra intents, and sticky broadcasts publish the
 * connection state and play source. onCreate must build every controller before the receivers and
 * callbacks that dereference them can fire, and onDestroy unregisters those receivers before it
 * releases and nulls the controllers.
 */
package com.draratro.evc.app.launcher;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.draratro.evc.app.launcher.service.ITandemSppCallback;
import com.draratro.evc.app.launcher.service.ITandemSppService;
import com.draratro.evc.app.launcher.service.Payload;
import com.draratro.evc.app.launcher.smartconnect.SmartConnectService;
import com.draratro.evc.app.launcher.smartconnect.SmartExtraEvent;
import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.draratro.evc.app.launcher.util.AudioUtils;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * サービス.<br>
 * 全ハンドラ処理の大本.
 * 本サービス起動時にバインドし、全インターフェースを提供する。<br>
 * 
 * 前処理（BT接続など）を終えて本サービスで到着した処理をハンドラに転送する。
 */
public class TandemService extends Service {

    /**
     * Debug tag.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Current bluetooth state (0: on, 1: off, 2: not yet known)
     */

    int bluetoothState = 2;

    /**
     * ITandemSppService interface
     */
    private ITandemSppService sppService = null;

    /**
     * ITandemSppCallback listeners.
     */

    ArrayList<ITandemSppCallback> callbackListeners = new ArrayList<ITandemSppCallback>();
    /**
     * When true, a device-disconnected message (state 7 in statusCallback.onMessage) leaves
     * tandemContr running instead of stopping it; only setDisconnectHUEnabled sets it, and
     * onCreate sets it back to false.
     */
    boolean disconnectHUEnabled = false;
    /**
     * Sticky connection status intent, created lazily by updateConnectStatus and reused for every
     * later update, so each update overwrites the extras of the last one; removeConnectStatus
     * removes the broadcast and nulls it.
     */
    Intent connectDevStsIntent = null;

    /**
     * Currently connected target.
     */

    Shortcut target = null;
    /**
     * Applied configuration
     */
    Configuration configuration = null;

    /**
     * Central launcher controller, built in initBluetoothManager; handler what 0 sends it most
     * decoded packets, and the voice and SMS controllers call into it, so it must exist before
     * them. It is null after onDestroy.
     */
    TandemLauncherController tandemContr = null;

    /**
     * Voice controller built in initVoiceManager; it receives what 12 (message types 22 and 54–56)
     * and holds the call state callbacks added through addCallback.
     */
    BluetoothVoiceController btVoiceContr = null;

    VoiceRecognizer dialogController = null;

    MailReadManager mailReadManager = null;

    TextToSpeechManager ttsManager = null;

    CommandController mediaManager = null;

    /**
     * Receives what 1 packets (message types 26–30). Packets it produces in onCommand are sent to
     * the head unit through sendToSpp, and getSppInterface exposes it to bound clients.
     */
    TunerManager inputController = new TunerManager() {
        @Override
        protected void onCommand(CommandPacket msg) {
            // With no SPP binding the packet is only logged and dropped, not queued, so a packet
            // sent before the binding completes is lost.
            if (sppService == null) {
                Logger.debug(tag, "SppServiceIF NULL");
            } else {
                sendToSpp(msg);
            }
        }
    };
    /**
     * Receives what 2 packets (message types 31–36); commands it does not handle itself are sent
     * back out over SPP. reset and the locale change path both call onStop on it.
     */
    UsbController tunerController = new UsbController() {

        @Override
        protected void onUnhandledCommand(CommandPacket msg) {
            if (sppService == null) {
                Logger.debug(tag, "SppServiceIF NULL");
            } else {
                sendToSpp(msg);
            }
        }
    };
    /**
     * Receives what 8 packets (message types 61–66) and is exposed through getTapHandler; its
     * first entry's name also labels type 3 in tandemContr.getTextForType.
     */
    SourceListController dab = new SourceListController() {

        @Override
        protected void onCommand(CommandPacket msg) {
            if (sppService == null) {
                Logger.debug(tag, "SppServiceIF NULL");
            } else {
                sendToSpp(msg);
            }
        }
    };
    /**
     * Receives what 9 packets (message types 67–70) and is exposed through getSecondHandler.
     */
    ItemListController sxm = new ItemListController() {
        @Override
        protected void onCommand(CommandPacket msg) {
            if (sppService == null) {
                Logger.debug(tag, "SppServiceIF NULL");
            } else {
                sendToSpp(msg);
            }
        }
    };
    /**
     * Receives what 10 packets (message types 71–75) and is exposed through getFourthHandler.
     */
    SxmManager fourthHandler = new SxmManager() {
        @Override
        protected void onCommand(CommandPacket msg) {
            if (sppService == null) {
                Logger.debug(tag, "SppServiceIF NULL");
            } else {
                sendToSpp(msg);
            }
        }
    };

    /**
     * Receives smart extra update events.
     */
    private BroadcastReceiver smartExtraSmartExtraBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate with a permission and with handler, so only senders holding
            // that permission reach it and onReceive runs on handler's looper. The received intent
            // itself is retargeted to TandemTextReadActivity, so every extra the sender attached
            // travels with it.
            if (intent.getAction().equals("ACTION_UPDATE_SMARTEXTRA_EVENT")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // 接続状態確認
                    int state = getConnectionState();
                    // Text read starts only when all three hold: getConnectionState returns 1 (SPP
                    // reports connected), the TTS manager is ready and the smart extra preference
                    // is on; otherwise the event is dropped.
                    if (1 == state && ttsManager.isReady() &&
                            isSmartExtraEnabled()) {
                        // smartExtra TextRead
                        intent.setClass(getApplicationContext(), TandemTextReadActivity.class);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Text read type 3 is the same value the DMY_SMART_EXTRAS branch sets, so
                        // both paths open the activity in the same mode.
                        intent.putExtra("tandem_text_read_type", 3);
                        DeviceStateUtil
                                .acquireWakeLockDefault(getApplicationContext(), TandemTextReadActivity.class.getSimpleName());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Bluetooth connection status listener.
     */

    private BroadcastReceiver bluetoothStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles every action registered on the first filter in onCreate; each branch
            // compares the action string exactly, so an action with no branch is received and
            // ignored.
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // STATE_OFF is the fallback when the extra is missing, and every state other than
                // STATE_ON, including the turning-on and turning-off states, is recorded as 1.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {   // BT ON
                    bluetoothState = 0;
                } else {   // BT OFF
                    bluetoothState = 1;
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Bond and name changes are not handled here but posted to handler with what 5 and
                // 6 respectively, carrying the original intent as the message object.
                handler.obtainMessage(5, intent).sendToTarget();
            } else if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED)) {
                handler.obtainMessage(6, intent).sendToTarget();
            } else if (action.equals("com.draratro.evc.app.launcher.SppServiceConnect")) {
                // BT connected
                Intent launchIntent = new Intent(Intent.CATEGORY_DEFAULT);
                launchIntent.setAction("com.draratro.evc.app.launcher.action.LAUNCHER.ON");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(launchIntent);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off posts what 4, which reconnects to the device named by
                // tandemContr.getTitle and brings the launcher to the front.
                handler.obtainMessage(4).sendToTarget();
            } else if (action.equals("com.draratro.evc.app.launcher.HU ConnectStatus")) {
                // The extra is set by updateConnectStatus, so this branch reacts to the service's
                // own sticky status broadcast. A missing extra only stops SmartConnectService,
                // while the Disconnect value also resets every controller.
                String item = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
                if (item == null) {
                    Intent smartConnectIntent = new Intent(getApplicationContext(), SmartConnectService.class);
                    smartConnectIntent.setAction(Intent.ACTION_MAIN);
                    context.stopService(smartConnectIntent);
                } else if (item.equals("com.draratro.evc.app.launcher.HU Disconnect")) {
                    Intent smartConnectIntent = new Intent(getApplicationContext(), SmartConnectService.class);
                    smartConnectIntent.setAction(Intent.ACTION_MAIN);
                    context.stopService(smartConnectIntent);

                    // Reset all controllers.
                    reset();

                    // The runnable runs later on the handler's looper; its NullPointerException
                    // catch ends the cleanup without error when onDestroy has already nulled the
                    // controllers in between.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // 車載ソースとしてデバイス内ソースに切り替え
                                broadcastPlaySourceType(null);
                                try {
                                    // Only when no call is active
                                    if (!DeviceStateUtil.isInCall(getApplicationContext())) {
                                        btVoiceContr.stop();
                                    }
                                } catch (NullPointerException e) {}
                                LauncherManager.getInstance(TandemService.this)
                                        .rebuildItems(TandemService.this, null);
                                // 車載ソースの再生状態不定に変更
                                tandemContr
                                        .setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_STATUS_UNKNOWN);
                                // 切替要求中を戻す
                                tandemContr.clearTransitionPending();
                                tandemContr.unregisterPhoneListener();

                                // スピーカーを無効にする
                                AudioUtils.disableSpeaker(getApplicationContext());
                            } catch (NullPointerException e) {
                            }
                        }
                    });
                } else if (item.equals("com.draratro.evc.app.launcher.HU Connect")) {
                    Intent smartConnectIntent = new Intent(getApplicationContext(), SmartConnectService.class);
                    smartConnectIntent.setAction(Intent.ACTION_MAIN);
                    // From Android O on, a background start needs startForegroundService, which
                    // requires SmartConnectService to call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(smartConnectIntent);
                    } else {
                        context.startService(smartConnectIntent);
                    }

                    // 車載ソースとして一時的にデバイス内ソースを利用するために、車載ソースの一時無効化を通知する。
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            broadcastPlaySourceType(null);
                        }
                    });

                    // Phone listening is tied to the connection: it starts here on Connect, and
                    // the Disconnect branch above unregisters it.
                    tandemContr.registerPhoneListener();
                }
            } else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
                // SMS extras are read aloud only while SPP reports connected and TTS is ready;
                // otherwise the message is ignored and not kept for later.
                if (1 == getConnectionState() && ttsManager.isReady()) {
                    mailReadManager.handleSmsRequest(intent.getExtras());
                }
            } else if (action.equals("DMY_MESSAGE")) {
                if (1 == getConnectionState() && ttsManager.isReady()) {
                    // Builds a fixed bundle with the keys Dummy, from and Message and hands it to
                    // handleReadRequest, under the same connection and TTS conditions as the SMS
                    // branch.
                    String msg = "0123456789";
                    Bundle bundle = new Bundle();
                    bundle.putString("Dummy", "0300000000");
                    bundle.putString("from", "0300000000");
                    bundle.putString("Message", msg);
                    mailReadManager.handleReadRequest(bundle);
                }
            } else if (action.equals("DMY_SMART_EXTRAS")) {
                // 接続状態確認
                int state = getConnectionState();
                if (1 == state && ttsManager.isReady() &&
                        isSmartExtraEnabled()) {
                    // smartExtra TextRead一時保持情報を作成
                    ArrayList<SmartExtraEvent> events = new ArrayList<>();
                    // Three events are built, numbered with %02d; for example i = 2 gives
                    // "DisplayName02", "title02" and "message02".
                    for (int i = 1; i <= 3; i++) {
                        SmartExtraEvent smartExtraEvent = new SmartExtraEvent();
                        smartExtraEvent.displayName = "DisplayName" + String.format("%02d", i);
                        smartExtraEvent.title = "title" + String.format("%02d", i);
                        smartExtraEvent.message = "message" + String.format("%02d", i);
                        events.add(smartExtraEvent);
                    }

                    // The list travels on the received intent, which is retargeted to the text
                    // read activity below, in the same way as the smart extra receiver does it.
                    intent.putExtra("UPDATE_SMARTEXTRA_EVENT", events);
                    // smartExtra TextRead
                    intent.putExtra("tandem_text_read_type", 3);
                    intent.setClass(getApplicationContext(), TandemTextReadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 画面表示・復帰
                    DeviceStateUtil
                            .acquireWakeLockDefault(getApplicationContext(), TandemTextReadActivity.class.getSimpleName());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Interface for spp service.
     * Wish to know when we connected and disconnected from.
     */

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localIBinder) {
            Logger.debug(tag, "onServiceConnected");
            // asInterface wraps the binder in the AIDL interface; the callback is registered
            // before the state is read so no event after this point is missed, and state 0 means
            // connected, 1 disconnected, anything else is only logged.
            sppService = ITandemSppService.TandemSppServiceStub.asInterface(localIBinder);
            try {
                sppService.registerCallback(statusCallback);
                int btConnectStatus = sppService.getState();
                String deviceName = sppService.getDeviceName();
                if (btConnectStatus == 0) {  // Bluetooth connect
                    updateConnectStatus(true, deviceName);
                    // The menu command is sent only after the connected status has been published,
                    // and only when the link was already up at bind time.
                    tandemContr.sendMenuCommand();
                } else if (btConnectStatus == 1) {  // Bluetooth disconnect
                    updateConnectStatus(false, deviceName);
                } else {
                    Logger.debug(tag, "ConnectDevStatus Unknown sts");
                }
            } catch (RemoteException e) {
                Logger.debug(tag, "onServiceConnected Exception");
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(tag, "onServiceDisconnected");
            try {
                // The remote side has already gone when this runs, so the unregister call may fail
                // with RemoteException, which is logged and ignored; sppService is nulled either
                // way.
                sppService.unregisterCallback(statusCallback);
            } catch (RemoteException e) {
                Logger.debug(tag, "onServiceDisconnected Exception");
                e.printStackTrace();
            }
            sppService = null;
            // Reconnection is posted to the handler and happens only when the auto connect
            // preference is on: it restarts the SPP service, drops the old binding
            // (IllegalArgumentException if it is no longer registered) and binds again.
            Runnable thread = new Runnable() {

                @Override
                public void run() {
                    boolean isAutoConnect = isAutoConnectEnabled();
                    if (true == isAutoConnect) {
                        startSppService();
                        try {
                            unbindService(serviceConnection);
                        } catch (IllegalArgumentException e) {
                            Logger.debug(tag, "ServiceDisconnected !! unbindService Exception");
                        }
                        bindSppService();
                    }
                }

            };
            handler.post(thread);
        }
    };

    /**
     * The forwarding message handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each what code picks one target: 0 tandemContr, 1 inputController, 2
            // tunerController, 4 screen-off reconnect, 7 error log, 8 dab, 9 sxm, 10
            // fourthHandler, 11 mediaManager, 12 btVoiceContr, 13 mailReadManager, 14 every
            // registered Listener. The no-argument Handler binds to the creating thread's looper,
            // which for a Service is the main thread.
            switch (msg.what) {
                case 0:
                    tandemContr.dispatchCommand((CommandPacket) msg.obj);
                    break;

                case 1:
                    inputController.handleCommand((CommandPacket) msg.obj);
                    break;

                case 2:
                    tunerController.dispatchCommand((CommandPacket) msg.obj);
                    break;

                case 4:
                    // Screen off: reconnect to the current device and bring the launcher up
                    try {
                        // getTitle returns the SPP device name, which is used here as a Bluetooth
                        // address; getRemoteDevice throws IllegalArgumentException for a malformed
                        // address, and the catch below ends this case silently.
                        String targetAddress = tandemContr.getTitle();
                        if (!TextUtils.isEmpty(targetAddress)) {
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                            BluetoothDevice targetDevice = mBluetoothAdapter.getRemoteDevice(targetAddress);
                            if (targetDevice != null) {
                                // connectDevice is the override in initBluetoothManager, which
                                // ignores the device argument and calls sppService.release().
                                tandemContr.connectDevice(targetDevice);
                                Intent launchIntent = new Intent(Intent.CATEGORY_DEFAULT);
                                launchIntent.setAction("com.draratro.evc.app.launcher.action.LAUNCHER.ON");
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // CLEAR_TOP here, unlike the SINGLE_TOP used by the
                                // SppServiceConnect receiver branch, closes activities above an
                                // existing launcher instance.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchIntent);
                            }
                        }
                    } catch (IllegalArgumentException e) {

                    }
                    break;
                case 7:
                    Logger.error(tag, "Connect Error");
                    break;

                case 8:
                    dab.handleCommand((CommandPacket) msg.obj);
                    break;

                case 9:
                    sxm.handleCommand((CommandPacket) msg.obj);
                    break;

                case 10:
                    fourthHandler.handleCommand((CommandPacket) msg.obj);
                    break;

                case 11:
                    mediaManager.dispatchCommand((CommandPacket) msg.obj);
                    break;

                case 12:
                    btVoiceContr.dispatchCommand((CommandPacket) msg.obj);
                    break;

                case 13:
                    mailReadManager.handleCommand((CommandPacket) msg.obj);
                    break;

                case 14:
                    // Packets of message type 22 arrive here after btVoiceContr (what 12) has been
                    // posted, so listeners see a mode packet after the voice controller does.
                    for (Listener listener : listeners) {
                        listener.onPacket((CommandPacket) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the process for playback control.
     */

    private void createMediaManager() {
        // Built in onCreate after the other controllers. Outgoing packets go out over SPP, and
        // getModel returns the shortcut last stored by tandemContr.sendControlState, or null after
        // reset.
        mediaManager = new CommandController(getApplicationContext()) {
            @Override
            protected void handleCommand(CommandPacket msg) {
                if (sppService == null) {
                    Logger.debug(tag, "SppServiceIF NULL");
                } else {
                    sendToSpp(msg);
                }
            }

            @Override
            public Shortcut getModel() {
                return target;
            }
        };
    }

    /**
     * Listener queue.
     */
    ArrayList<Listener> listeners;

    /**
     * Sent out on broadcast
     */
    private Intent playSourceIntent = null;

    /**
     * Maps the packet's getCommand3 value to a play source type: 0–9 pass through, 10→11, 14→12,
     * 15→13, 16→14, 17→10, 18→16; any other value, for example 11 or 12, keeps the default 15,
     * which is also what a null packet sends.
     */
    private void broadcastPlaySource(SignalPacket msg) {
        int sourceType = 15;
        if (playSourceIntent == null) {
            playSourceIntent = new Intent(
                    "com.draratro.evc.app.launcher.playsourcechange");
        }
        if (msg != null) {
            // Map the head unit source to the play source type
            switch (msg.getCommand3()) {
                case 0:
                    sourceType = 0;
                    break;
                case 1:
                    sourceType = 1;
                    break;
                case 2:
                    sourceType = 2;
                    break;
                case 3:
                    sourceType = 3;
                    break;
                case 4:
                    sourceType = 4;
                    break;
                case 5:
                    sourceType = 5;
                    break;
                case 6:
                    sourceType = 6;
                    break;
                case 7:
                    sourceType = 7;
                    break;
                case 8:
                    sourceType = 8;
                    break;
                case 9:
                    sourceType = 9;
                    break;
                case 10:
                    sourceType = 11;
                    break;
                case 14:
                    sourceType = 12;
                    break;
                case 15:
                    sourceType = 13;
                    break;
                case 16:
                    sourceType = 14;
                    break;
                case 17:
                    sourceType = 10;
                    break;
                case 18:
                    sourceType = 16;
                    break;
                default:
                    break;
            }
            // The intent object is shared with broadcastPlaySourceType and reused, so each put
            // overwrites the previous extra and the sticky broadcast always carries the latest
            // values.
            playSourceIntent.putExtra("com.draratro.evc.app.launcher.playsourcetype", sourceType);
        } else {
            playSourceIntent.putExtra("com.draratro.evc.app.launcher.playsourcetype", 15);
        }
        playSourceIntent.putExtra(
                "com.draratro.evc.app.launcher.extra.play.source.launch.action",
                "com.draratro.evc.app.launcher.action.book");

        // Sticky, so receivers registered later still get the last play source;
        // removePlaySourceIntent clears it on reset and on destroy.
        sendStickyBroadcast(playSourceIntent);
    }

    /**
     * Unlike broadcastPlaySource, the packet's mode is sent unmapped and the launch action is
     * ACTION_VIEW; the two methods share playSourceIntent, so whichever runs last decides the
     * extras.
     */
    private void broadcastPlaySourceType(SetModePacket msg) {
        if (playSourceIntent == null) {
            playSourceIntent = new Intent(
                    "com.draratro.evc.app.launcher.playsourcechange");
        }
        if (msg != null) {
            playSourceIntent.putExtra(
                    "com.draratro.evc.app.launcher.playsourcetype",
                    msg.getMode());
        } else {
            playSourceIntent.putExtra(
                    "com.draratro.evc.app.launcher.playsourcetype",
                    15);
        }
        playSourceIntent.putExtra(
                "com.draratro.evc.app.launcher.extra.play.source.launch.action",
                Intent.ACTION_VIEW);
        sendStickyBroadcast(playSourceIntent);
    }

    /**
     * Sends a packet out over SPP.
     * The packet is discarded when the service is not connected.
     * @param msg can be any message packet type.
     */

    private void sendToSpp(CommandPacket msg) {
        // Serializes the packet into a byte stream, wraps the bytes and their length in a Payload
        // and hands it to sppService.setConfig. A RemoteException is logged, and the packet is not
        // retried.
        if (sppService == null) {
            Logger.debug(tag, "SppServiceIF NULL");
        } else {
            MessageSerializer serializer = new MessageSerializer();
            ByteArrayOutputStream stream = serializer.getStream(msg);
            Payload payload = new Payload();
            payload.setData(stream.toByteArray(), stream.size());
            try {
                sppService.setConfig(payload);
            } catch (RemoteException e) {
                Logger.debug(tag, "OnTunerKey Exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Retrieves the launcher package preferences
     * @param strPrefKey
     *             preference name
     * @param defValue
     *             default preference
     * @return named boolean value of the preference <strPrefKey>
     */
    private boolean getBooleanPref(String strPrefKey, boolean defValue) {
        // Reads the default shared preferences of a context created for this same package; if that
        // context cannot be created, the caller's default is returned.
        boolean booleanPrefKey = defValue;
        try {
            booleanPrefKey = PreferenceManager
                    .getDefaultSharedPreferences(createPackageContext(getPackageName(), 0))
                    .getBoolean(strPrefKey, defValue);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return booleanPrefKey;
    }

    /**
     * Releases foreground priority from the service after a delay.
     */

    private void stopForegroundDelayed() {
        // The 3000 ms delay keeps the service in the foreground briefly after startForeground in
        // onStartCommand; stopForeground(true) then also removes the notification.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TandemService.this.stopForeground(true);
            }
        }, 3000);
    }

    /**
     * @return Whether the auto connect preference is enabled.
     */

    private boolean isAutoConnectEnabled() {
        // The default comes from a string resource parsed by Boolean.valueOf, so any text other
        // than "true" (case-insensitive) gives false.
        return getBooleanPref(getString(R.string.prefkey_enable),
                Boolean.valueOf(getString(R.string.prefvalue_enable)));
    }

    /**
     * Looks up the smart extra preference.
     *
     * @return boolean true if the smart extra preference is enabled
     */
    private boolean isSmartExtraEnabled() {
        return getBooleanPref(getString(R.string.pref_smartextra_enabled_key),
                Boolean.valueOf(
                        getString(R.string.pref_smartextra_enable)));
    }

    /**
     * Looks up the presence of liveware.
     *
     * @return True if an activity of the liveware package is found.
     */
    private boolean isLiveWareInstalled() {
        // The query intent carries only a package and no action, so any activity of that package
        // that matches MATCH_DEFAULT_ONLY counts; an empty or null list gives false.
        boolean isLiveWareInstalled = false;

        android.content.Intent intent = new Intent();
        intent.setPackage("com.sonyericsson.extras.liveware");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null) {
            isLiveWareInstalled = (list.size() != 0);
        }

        return isLiveWareInstalled;
    }

    /**
     * Sets up listener, status forwarding for Bluetooth.
     */

    private void initBluetoothManager() {
        // Overrides tie tandemContr to this service: outgoing packets go through sendToSpp, and
        // the device name and current shortcut are read from the SPP binding and from target.
        tandemContr = new TandemLauncherController(getApplicationContext()) {
            /**
             * Stops the head unit connection.
             */
            @Override
            public void connectDevice(BluetoothDevice device) {
                // The device argument is not used; the call releases the SPP connection, and a
                // missing binding or RemoteException is only logged.
                if (sppService == null) {
                    Logger.error(tag, "StopHUConnect() SppServiceIF NULL");
                } else {
                    try {
                        sppService.release();
                    } catch (RemoteException e) {
                        Logger.error(tag, "StopHUConnect() RemoteException.");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void sendControlState(Shortcut shortcut) {
                // Stores the shortcut in target, which getCurrentControlState,
                // mediaManager.getModel and btVoiceContr.getOwner all return; reset sets it back
                // to null.
                target = shortcut;
            }

            // Filter source alerts.
            @Override
            protected boolean shouldSkipNotify(SetModePacket msg) {
                // While a source switch is pending, a mode packet whose mode equals the voice
                // result's mapped source (and is not 15) goes to the voice controller and
                // suppresses the normal notify. For example, result mapping to 3 and mode 3
                // returns true, and the pending flag is cleared only if voice is active.
                if (isTransitionPending()) {
                    int voiceSource = mapPlaySourceType(btVoiceContr.getResultCode());
                    if (voiceSource == msg.getMode() && voiceSource != 15) {
                        btVoiceContr.notifyVoiceCommand(msg);
                        if (btVoiceContr.isVoiceActive()) {
                            clearTransitionPending();
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void broadcastCommand(CommandPacket commandPacket) {
                if (sppService == null) {
                    Logger.debug(tag, "SppServiceIF NULL");
                } else {
                    sendToSpp(commandPacket);
                }
            }

            // translate this feature to text label
            @Override
            public String getTextForType(int mTYPE) {
                // Types 1 and 3 read the first entry of the tuner and list controllers, and a
                // NullPointerException there leaves the result null; 6, 7 and 8 are fixed labels,
                // and anything else uses the base class.
                String data = null;
                try {

                    switch (mTYPE) {
                        case 1:
                            data = tunerController.getCommand(0).getChannelName();
                            break;
                        case 3:
                            data = dab.getEntry(0).getName();
                            break;
                        case 6:
                            data = "DAB";
                            break;
                        case 7:
                            data = "SXM";
                            break;
                        case 8:
                            data = "HDRADIO";
                            break;
                        default:
                            data = super.getTextForType(mTYPE);
                            break;
                    }
                } catch (NullPointerException e) {

                }

                return data;
            }

            /**
             * Return the selected resource.
             */
            @Override
            public Shortcut getSelected() {
                // Returns target only when SPP is bound and reports a nonempty device name;
                // otherwise, or on RemoteException, it returns null.
                Shortcut selected = null;
                if (sppService == null) {
                    Logger.debug(tag, "GetConnectHUDeviceInfo() SppServiceIF NULL");
                } else {
                    try {
                        if (!TextUtils.isEmpty(sppService.getDeviceName())) {
                            selected = getCurrentControlState();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return selected;
            }

            /**
             * Retrieves the connected device
             * @return device address.
             */
            @Override
            public String getTitle() {
                // Returns the SPP device name, or null when unbound or on RemoteException; the
                // what 4 handler case feeds this value to getRemoteDevice as an address.
                String deviceName = null;
                if (sppService == null) {
                    Logger.debug(tag, "GetConnectDevice() SppServiceIF NULL");
                } else {
                    try {
                        deviceName = sppService.getDeviceName();
                    } catch (RemoteException e) {
                        Logger.debug(tag, "GetConnectDevice() RemoteException");
                        e.printStackTrace();
                    }
                }
                return deviceName;
            }

            /**
             * Retrieves the connected current shortcut
             * @return current target
             */
            @Override
            public Shortcut getCurrentControlState() {
                return target;
            }
        };
    }

    /**
     * voice recognition
     */

    private void initVoiceManager() {
        // Needs tandemContr already built: addDevice also switches the launcher to the added app,
        // and stop first relaunches the current app before stopping voice.
        btVoiceContr = new BluetoothVoiceController(getApplicationContext()) {

            @Override
            public void addDevice(ShortcutInfo shortcut) {
                super.addDevice(shortcut);
                tandemContr.switchToApp(shortcut);
            }

            @Override
            protected void onUnhandledCommand(CommandPacket commandPacket) {
                if (sppService == null) {
                    Logger.debug("TS_VOICE_DEB", "SppServiceIF NULL");
                } else {
                    sendToSpp(commandPacket);
                }
            }

            @Override
            public void stop() {
                tandemContr.launchCurrentApp();
                super.stop();
            }

            /**
             * Gets the connected device.
             */
            @Override
            public Shortcut getOwner() {
                return target;
            }

            /**
             * Gets the current connect address.
             * @return connected address
             */
            @Override
            public String getBluetoothAddress() {
                // Unlike tandemContr.getTitle, this returns an empty string rather than null when
                // SPP is unbound.
                return TandemService.this.getConnectedDeviceAddress();
            }

        };
    }

    private void initNotificationManager() {
        // Uses the base behaviour unchanged; reset calls prepareSpeech on it and onDestroy
        // releases it.
        dialogController = new VoiceRecognizer(getApplicationContext()) {};
    }

    /**
     * Setup mail read.
     */

    private void initSmsManager() {
        // Wires mail reading to the service: setServiceCallback detaches the given Listener from
        // the service's listeners, call-state callbacks are kept by btVoiceContr, outgoing packets
        // go over SPP and finishRead restores the app pending in tandemContr.
        mailReadManager = new MailReadManager(getApplicationContext()) {

            @Override
            public void setServiceCallback(Listener btl) {
                TandemService.this.removeListener(btl);
            }

            @Override
            public void setCallStateListener(PlayerController.ChangeCallback pbl) {
                TandemService.this.addCallback(pbl);
            }

            @Override
            public void clearCallStateListener(PlayerController.ChangeCallback pbl) {
                TandemService.this.removeCallback(pbl);
            }

            @Override
            protected void onCommand(CommandPacket msg) {
                if (sppService == null) {
                    Logger.debug(tag, "SppServiceIF NULL");
                } else {
                    sendToSpp(msg);
                }
            }

            @Override
            public void finishRead() {
                tandemContr.restorePendingApp();
            }
        };




    }

    /**
     * These accessors hand controllers to bound clients, which reach them through
     * TandemBinder.getService; each return value may be null after onDestroy.
     */
    public SettingsHost getSppInterface() {
        return inputController;
    }

    public LauncherListener getDeviceManager() {
        return tandemContr;
    }

    /**
     * Call backs
     * 
     * @param listener
     */

    public void addListener(Listener listener) {
        // listeners is created in onCreate, so adding or removing before that throws
        // NullPointerException; duplicates are allowed and each copy receives every what 14
        // packet.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Both methods delegate to btVoiceContr, which is null until onCreate and again after
     * onDestroy.
     */
    public void addCallback(PlayerController.ChangeCallback pbl) {
        btVoiceContr.addCallback(pbl);
    }

    public void removeCallback(PlayerController.ChangeCallback pbl) {
        btVoiceContr.removeCallback(pbl);
    }

    public StateController2 getTunerHandler() {
        return tunerController;
    }

    public MenuController getTapHandler() {
        return dab;
    }

    public ItemController getSecondHandler() {
        return sxm;
    }

    public ScreenController getFourthHandler() {
        return fourthHandler;
    }

    /**
     * Bluetooth voice controller source
     * 
     * @return
     */
    public PlayerController getVoiceManager() {
        return btVoiceContr;
    }

    public AppControl getSmsManager() {
        return mailReadManager;
    }

    public ConnectionManager getSourceState() {
        return ttsManager;
    }

    public DeviceInterface getMediaManager() {
        return mediaManager;
    }

    /**
     * Resets all controllers and removes the play source broadcast.
     */

    public void reset() {
        // Clears target and the sticky play source first, then the session, then every controller;
        // the head unit Disconnect branch of the status receiver calls it synchronously.
        target = null;
        removePlaySourceIntent();
        SessionManager.getInstance().setSession(null);
        tandemContr.reset();
        inputController.reset();
        tunerController.onStop();
        dab.reset();
        sxm.reset();
        fourthHandler.reset();
        dialogController.prepareSpeech();
        btVoiceContr.clearState();
        mailReadManager.resetToIdle();
        ttsManager.onPause();
        mediaManager.prepareModel();
    }

    /**
     * @return 1 if the SPP service reports a connection, 0 otherwise.
     */

    public int getConnectionState() {
        // Maps the SPP state to this method's own scale: SPP state 0 gives 1, and any other state,
        // no binding or a RemoteException gives 0. For example, a disconnected link with SPP state
        // 1 returns 0.
        int state = 0;

        if (sppService != null) {
            try {
                switch (sppService.getState()) {
                    case 0:
                        state = 1;
                        break;
                    default:
                        break;
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Removes the sticky status broadcast and nulls the intent, so the next updateConnectStatus
     * creates a fresh one without old extras.
     */
    public void removeConnectStatus() {
        if (connectDevStsIntent != null) {
            removeStickyBroadcast(connectDevStsIntent);
            connectDevStsIntent = null;
        }
    }

    /**
     * @return the connected device address, or an empty string.
     */

    public String getConnectedDeviceAddress() {
        // An empty string, not null, is returned when SPP is unbound or the remote call fails.
        String connectedAddress = "";
        if (sppService != null) {
            try {
            	connectedAddress = sppService.getDeviceName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
        return connectedAddress;
    }

    /**
     * playSourceIntent is kept after removal, so the next broadcast reuses the same object with
     * its extras overwritten.
     */
    void removePlaySourceIntent() {
        if (playSourceIntent != null) {
            removeStickyBroadcast(playSourceIntent);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.debug(tag, "onBind");
        // A new binder is returned on each bind, and getService on any of them gives this same
        // service instance.
        return new TandemBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Refresh the controllers when the locale changes.
            if ((newConfig.diff(configuration) & ActivityInfo.CONFIG_LOCALE) == ActivityInfo.CONFIG_LOCALE) {
                tandemContr.onResume();
                inputController.onPause();
                tunerController.onStop();
                dab.refresh();
                sxm.refresh();
                fourthHandler.onPause();
                dialogController.finishSpeech();
                btVoiceContr.onIdle();
                mailReadManager.stop();
                ttsManager.onResume();
                mediaManager.refreshLabels();
            }
        } catch (NullPointerException e) {

        }

        try {
            // A copy is stored so the next call compares against the configuration as it was, not
            // against an object the system may change.
            configuration = new Configuration(newConfig);
        } catch (NullPointerException e) {

        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(tag, "onCreate");

        // Order matters: initVoiceManager and initSmsManager build objects whose overrides call
        // tandemContr, and the receivers registered below dereference the controllers and
        // ttsManager, so all are created first.
        listeners = new ArrayList<>();

        initBluetoothManager();
        initVoiceManager();
        initNotificationManager();
        initSmsManager();
        createMediaManager();

        ttsManager = new TextToSpeechManager(getApplicationContext());

        // onCreate only starts the SPP service; binding to it happens in onStartCommand.
        boolean isAutoConnect = isAutoConnectEnabled();
        if (true == isAutoConnect) {
            startSppService();
        }

        // ブロードキャストレシーバーを登録
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        mIntentFilter.addAction("com.draratro.evc.app.launcher.SppServiceConnect");
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        mIntentFilter.addAction("com.draratro.evc.app.launcher.HU ConnectStatus");
        mIntentFilter.addAction("DMY_MESSAGE");
        mIntentFilter.addAction("SMART_EXTRA_READ");
        mIntentFilter.addAction("DMY_SMART_EXTRAS");
        ReceiverUtil.registerAppReceiver(this, bluetoothStateListener, mIntentFilter);
        // smartextraを登録(受信はパーミッション制御)
        IntentFilter smartExtraIntentFilter = new IntentFilter();
        smartExtraIntentFilter.addAction("ACTION_UPDATE_SMARTEXTRA_EVENT");
        // From TIRAMISU on, RECEIVER_NOT_EXPORTED limits delivery to this app; in both branches
        // senders must hold the named permission and onReceive runs on handler's looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smartExtraSmartExtraBroadcastReceiver, smartExtraIntentFilter,
                    "com.draratro.evc.app.launcher.NOTIFICATION_MESSAGE_PERMISSION", handler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smartExtraSmartExtraBroadcastReceiver, smartExtraIntentFilter,
                    "com.draratro.evc.app.launcher.NOTIFICATION_MESSAGE_PERMISSION", handler);
        }

        // 現在のブルートゥースの状態を取得
        if(BluetoothAdapter.getDefaultAdapter() == null){
            bluetoothState = 1;
        }else {
            int btState = BluetoothAdapter.getDefaultAdapter().getState();
            switch (btState) {
                case BluetoothAdapter.STATE_ON:
                    bluetoothState = 0;
                    break;
                default:
                    bluetoothState = 1;
                    break;
            }
        }

        disconnectHUEnabled = false;

        // Snapshot compared against in onConfigurationChanged; it must be set before the first
        // configuration change arrives.
        configuration = new Configuration(getResources().getConfiguration());

    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "onDestroy");
        boolean isAutoConnect = isAutoConnectEnabled();
        // A link bound while auto-connect was on is let go even if it has been turned off since.
        if (true == isAutoConnect || sppService != null) {
            // The foreground notification is removed and SmartConnectService stopped, even when
            // the SPP link was never bound.
            stopForeground(true);
            stopService(new Intent(getApplicationContext(), SmartConnectService.class));
            if (sppService != null) {
                try {
                    sppService.unregisterCallback(statusCallback);
                } catch (RemoteException e) {
                    Logger.debug(tag, "onDestroy Exception");
                    e.printStackTrace();
                }
                // Unbinding only when sppService is non-null avoids unbindService on a connection
                // that never completed.
                unbindService(serviceConnection);
            }
        }

        configuration = null;

        removeConnectStatus();

        // Receivers are unregistered before the controllers they use are released and nulled
        // below.
        unregisterReceiver(bluetoothStateListener);
        unregisterReceiver(smartExtraSmartExtraBroadcastReceiver);

        removePlaySourceIntent();
        // sppService is nulled before the controllers are released, so any packet they send while
        // releasing is dropped in sendToSpp.
        sppService = null;
        // 各種ハンドラを順次クリアする
        mediaManager.release();
        mediaManager = null;
        mailReadManager.release();
        mailReadManager = null;
        ttsManager.release();
        ttsManager = null;
        dialogController.release();
        dialogController = null;
        btVoiceContr.release();
        btVoiceContr = null;
        tandemContr.release();
        tandemContr = null;

        NotificationHelper.cancelNotification(getApplicationContext());

        // リスナーをクリア
        listeners.clear();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.debug(tag, "onStart");
    }

    /**
     * Handles start command for our service.
     * Starts the service in the foreground, starts and binds the SPP service
     * when auto connect is enabled, and handles the payload sent on SPP connection.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request: it goes foreground, ensures the SPP service is started and
        // bound when auto connect is on, and acts on the start intent only when its action is
        // SppServiceConnect.
        Logger.debug(tag, Logger.callerMethodName());

        byte[] payload = null;

        // 通知ステータスバーにアイコンを追加する
        Notification.Builder serviceBuilder;
        serviceBuilder = new Notification.Builder(getApplicationContext());
        serviceBuilder.setSmallIcon(R.drawable.icon_status_noti);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serviceBuilder.setChannelId("channel_id");
        } else {
            serviceBuilder.setPriority(Notification.PRIORITY_MIN);
        }
        // Notification id 1 is posted on every start, which meets the foreground requirement after
        // a startForegroundService call from another component.
        startForeground(1, serviceBuilder.build());

        boolean isAutoConnect = isAutoConnectEnabled();
        if (true == isAutoConnect) {
            // Starting and binding happen only while no binding exists, so repeated start commands
            // do not stack bindings.
            if (sppService == null) {
                startSppService();
                bindSppService();
            }
        }

        // A null intent, as a START_STICKY restart delivers, and any other action only schedule
        // the delayed foreground release.
        if (intent == null) {    // 例外処理としてサービス停止
            stopForegroundDelayed();
        } else {
            if (intent.getAction() == null) {    // 例外処理としてサービス停止
                stopForegroundDelayed();
            } else {
                if (!intent.getAction().equals("com.draratro.evc.app.launcher.SppServiceConnect")) {    //例外処理としてサービス停止
                    stopForegroundDelayed();
                } else {
                    // スマートエクストラサービスを起動する
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Intent smartConnectIntent = new Intent(getApplicationContext(),
                                SmartConnectService.class);
                        smartConnectIntent.setAction(Intent.ACTION_MAIN);
                        startService(smartConnectIntent);
                    }

                    // Byte 4 of the payload chooses the path: 0 parses an ItemListRecord and opens
                    // the launcher, 17 parses a ModeMessage; both are posted as what 0 to
                    // tandemContr, and any other value only releases the foreground.
                    payload = intent
                            .getByteArrayExtra("TANDEM_INTENT_SOURCE_PAYLOAD");
                    if (payload[4] == 0) {
                        Intent launchIntent = new Intent(Intent.CATEGORY_DEFAULT);
                        launchIntent.setAction("com.draratro.evc.app.launcher.action.LAUNCHER.ON");
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        if (payload.length >= 0) {
                            ItemListRecord record = new ItemListRecord();
                            record.parse(payload);

                            handler.obtainMessage(0, record)
                                    .sendToTarget();
                        }

                        // Reuse the top activity when it belongs to this package
                        boolean isForeground = false;
                        ActivityManager actMngr = (ActivityManager) getSystemService(
                                ACTIVITY_SERVICE);
                        // Only the top task is asked for; when its top activity belongs to this
                        // package, the launch intent is made explicit for that activity so the
                        // existing screen is brought forward.
                        List<ActivityManager.RunningTaskInfo> task = actMngr.getRunningTasks(1);
                        if (task != null) {
                            for (ActivityManager.RunningTaskInfo info : task) {
                                Logger.debug(tag, info.topActivity.getClassName());
                                if (info.topActivity.getPackageName().equals(getPackageName())) {
                                    launchIntent.setComponent(new ComponentName(
                                            info.topActivity.getPackageName(),
                                            info.topActivity.getClassName()));
                                    isForeground = true;
                                }
                            }
                        }
                        // 判定出来なかった場合の特別な処理
                        if (isForeground == false){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                // LW判定
                                if (isLiveWareInstalled()) {
                                    tandemContr.setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_LAUNCHER_TOP_BACKGROUND);
                                } else {
                                    startActivity(launchIntent);
                                }
                            } else {
                                startActivity(launchIntent);
                            }
                        } else {
                            startActivity(launchIntent);
                        }
                    } else if (payload[4] == 17 && payload.length >= 0) {
                        ModeMessage message = new ModeMessage();
                        message.parse(payload);
                        handler.obtainMessage(0, message)
                                .sendToTarget();
                    }
                    // The foreground release is scheduled on this path too, so every start request
                    // ends with it.
                    stopForegroundDelayed();
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // delivers a null intent, handled by the first branch above.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(tag, "onUnbind");
        // Returning true makes the system call onRebind, not onBind, on later binds.
        return true;
    }

    /**
     * Starts the spp service.
     */

    public void startSppService() {
        // The SPP service is named by an explicit component in the same package; from Android O on
        // it must enter the foreground after startForegroundService.
        ComponentName cn = new ComponentName("com.draratro.evc.app.launcher",
                "com.draratro.evc.app.launcher.service.TandemSppService");
        Intent intent = new Intent();
        intent.setComponent(cn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Binds to the spp service.
     */

    public void bindSppService() {
        ComponentName cn = new ComponentName("com.draratro.evc.app.launcher",
                "com.draratro.evc.app.launcher.service.TandemSppService");
        Intent intent = new Intent();
        intent.setComponent(cn);
        // BIND_AUTO_CREATE creates the service if needed; sppService is set later, in
        // onServiceConnected, so it is still null right after this returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps the launcher controller running when the head unit disconnects.
     */
    public void setDisconnectHUEnabled() {
        // No code here sets the flag back to false; only onCreate does.
        disconnectHUEnabled = true;
    }

    /**
     * Callback from the spp service.
     */

    private ITandemSppCallback.Stub statusCallback = new ITandemSppCallback.Stub() {

        @Override
        public void onStatus(int connectHUDevStatus) throws RemoteException {
            // Runs on a binder thread; the status is first forwarded to every callbackListeners
            // entry, then 3, 4 and 5 become broadcasts, and 5 also posts what 7 for an error log.
            Logger.debug(tag, "connenctStatus");
            for (ITandemSppCallback back : callbackListeners) {
                back.onStatus(connectHUDevStatus);
            }
            if (connectHUDevStatus == 3) { // Connecting Bluetooth client device
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.HU Client Connect"));
            } else if (connectHUDevStatus == 4) {
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.HU Client Connect End"));
            } else if (connectHUDevStatus == 5) {
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.HU Client Connect Error"));
                handler.obtainMessage(7).sendToTarget();
            } else {
                Logger.debug(tag, "connenctStatus Unknown sts");
            }
        }

        @Override
        public void onMessage(int state, String name) throws RemoteException {
            for (ITandemSppCallback back : callbackListeners) {
                back.onMessage(state, name);
            }
            // 6 publishes a connected status; 7 and 8 publish a disconnected one, and only 7 stops
            // tandemContr unless setDisconnectHUEnabled was called.
            if (state == 6) { // Bluetooth device connected
                updateConnectStatus(true, name);

            } else if (state == 7) { // Bluetooth device disconnected
                updateConnectStatus(false, name);

                if (disconnectHUEnabled == false) {
                    tandemContr.stop();
                }
            } else if (state == 8) { // Bluetooth device connection failed
                updateConnectStatus(false, name);
            } else {
                Logger.debug(tag, "ConnectDevStatus Unknown sts");
            }
        }

        @Override
        public void onPayload(Payload message) throws RemoteException {

            // Runs on a binder thread, so packets are posted to handler for controllers to run on
            // the main thread. Types 22 and 23 also send their play source broadcast right here
            // first. For example, a type 22 packet posts what 12, then 14, then 0, so the voice
            // controller, the listeners and tandemContr get it in that order.
            byte[] srcMessage = message.getData();
            MessageFactory factory = new MessageFactory();
            factory.setData(srcMessage);
            int mesType = factory.getMessageType();
            CommandPacket commandPkt = factory.createMessage();

            // Route the packet to its controller by message type
            switch (mesType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    handler.obtainMessage(0, commandPkt)
                            .sendToTarget();
                    break;

                // Type 6 and types 57–60 go to mediaManager through what 11.
                case 6:
                    handler.obtainMessage(11, commandPkt)
                            .sendToTarget();
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    handler.obtainMessage(0, commandPkt)
                            .sendToTarget();
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    handler.obtainMessage(0, commandPkt)
                            .sendToTarget();
                    break;

                case 21:
                case 24:
                case 25:
                    handler.obtainMessage(0, commandPkt).sendToTarget();
                    break;

                case 22:
                    broadcastPlaySourceType((SetModePacket) commandPkt);
                    handler.obtainMessage(12, commandPkt).sendToTarget();
                    handler.obtainMessage(14, commandPkt).sendToTarget();
                    handler.obtainMessage(0, commandPkt)
                            .sendToTarget();
                    break;

                case 23:
                    // 信号源切替イベントを配信
                    broadcastPlaySource((SignalPacket) commandPkt);
                    handler.obtainMessage(0, commandPkt)
                            .sendToTarget();
                    break;

                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    handler.obtainMessage(1, commandPkt)
                            .sendToTarget();
                    break;

                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    handler.obtainMessage(2, commandPkt).sendToTarget();
                    break;

                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                    handler.obtainMessage(3, commandPkt).sendToTarget();
                    break;

                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    handler.obtainMessage(13, commandPkt)
                            .sendToTarget();
                    break;

                case 54:
                case 55:
                case 56:
                    handler.obtainMessage(12, commandPkt).sendToTarget();
                    break;

                case 57:
                case 58:
                case 59:
                case 60:
                    handler.obtainMessage(11, commandPkt).sendToTarget();
                    break;

                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                    handler.obtainMessage(8, commandPkt).sendToTarget();
                    break;

                case 67:
                case 68:
                case 69:
                case 70:
                    handler.obtainMessage(9, commandPkt).sendToTarget();
                    break;

                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                    handler.obtainMessage(10, commandPkt).sendToTarget();
                    break;
                default:
                    break;
            }
            // Raw payloads reach callbackListeners only after the packet has been routed, so those
            // listeners may run before the posted handler work.
            for (ITandemSppCallback back : callbackListeners) {
                back.onPayload(message);
            }
        }

        @Override
        public void onTimeout(int state) throws RemoteException {
            for (ITandemSppCallback back : callbackListeners) {
                back.onTimeout(state);
            }
            // States 0, 1 and 2 report the start, end and error of the server's accept step as
            // broadcasts; any other state is only logged.
            if (state == 0) { // Server accept connection start
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.HU Server Accept"));
            } else if (state == 1) { // End of server accept connection
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.HU Server Accept End"));
            } else if (state == 2) { // Server accept connection error
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.HU Server Accept Error"));
            } else {
                Logger.debug(tag, "AcceptStatus Unknown sts");
            }
        }

        @Override
        public void onAck(int state) throws RemoteException {
            for (ITandemSppCallback back : callbackListeners) {
                back.onAck(state);
            }
            // Only state 9 is broadcast, as a completed SPP connection; every other state is
            // logged with its value.
            if (state == 9) {
                sendBroadcast(new Intent("com.draratro.evc.app.launcher.BT SPP Connect"));
            } else {
                Logger.debug(tag, "SppConnectStatus Unknown sts = " + state);
            }
        }
    };

    private Intent unusedPlaceholderGuard = null;

    /**
     * Updates the connection state of the device
     * @param connected
     * @param name
     */

    void updateConnectStatus(boolean connected, String name) {
        // Both branches reuse one sticky intent and change only its extras. The status receiver
        // registered in onCreate receives this same action, so a connect starts
        // SmartConnectService and a disconnect stops it and resets the controllers; a disconnect
        // also clears the session first.
        if (connected) {
            if (connectDevStsIntent == null) {
                connectDevStsIntent = new Intent("com.draratro.evc.app.launcher.HU ConnectStatus");
            }
            connectDevStsIntent.putExtra("com.draratro.evc.app.launcher.HU ConnectEx",
                    "com.draratro.evc.app.launcher.HU Connect");
            connectDevStsIntent.putExtra("TARGET_BLUETOOTH_DEVICE", name);

            sendStickyBroadcast(connectDevStsIntent);
        } else {
            if (connectDevStsIntent == null) {
                connectDevStsIntent = new Intent("com.draratro.evc.app.launcher.HU ConnectStatus");
            }
            SessionManager.getInstance().setSession(null);
            connectDevStsIntent.putExtra("com.draratro.evc.app.launcher.HU ConnectEx",
                    "com.draratro.evc.app.launcher.HU Disconnect");
            connectDevStsIntent.putExtra("TARGET_BLUETOOTH_DEVICE", name);
            sendStickyBroadcast(connectDevStsIntent);
        }
    }

    /**
     * Local binder.
     */

    public class TandemBinder extends Binder {
        /**
         * Clients of onBind use this to reach the service directly in the same process, rather
         * than through an AIDL interface.
         */
        public TandemService getService() {
            return TandemService.this;
        }
    }

    /**
     * Receives mode packets from the head unit.
     */
    public interface Listener {
        /**
         * Called on the handler's looper, with the decoded packet of message type 22 for each
         * registered Listener.
         */
        void onPacket(Object packet);
    }

}
