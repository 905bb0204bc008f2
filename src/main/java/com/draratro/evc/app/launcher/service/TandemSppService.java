/*
 * Runs an Android foreground service that keeps one Bluetooth RFCOMM link to a peer and exchanges
 * framed messages over it. The link comes either from a listening server socket or from an
 * outgoing connection to an address given through the binder. A reader thread posts raw bytes to
 * the main-thread handler. The handler assembles frames between 0x3e and 0x3c, acknowledges data
 * frames, and passes payloads to registered remote callbacks. Outgoing payloads go through the
 * handler one at a time: after each send, the service waits for an ack frame, queues later
 * payloads, and resends on a 750 ms timer until a limit, after which it drops the link. A
 * broadcast receiver follows adapter power changes and starts or tears down the socket threads.
 */
package com.draratro.evc.app.launcher.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TandemSppService extends Service {

    /**
     * Service record UUID used both for the listening socket in ServerAcceptThread and for
     * outgoing client sockets, so both ends of a link are looked up by this same value.
     */
    private static final UUID SPP_UUID = UUID.fromString("E9EB8BFC-F413-493b-B448-6521B2E9E69D");

    /**
     * When true, sent and received payloads are logged under the payload dump tag; each dump
     * broadcast flips it.
     */
    boolean payloadDump = true;

    /**
     * Holds the bytes of the frame being assembled. It lives across handler messages because one
     * frame can arrive split over several reads, and it is reset after each complete frame and on
     * disconnect (message 6).
     */
    ByteArrayOutputStream rxBuffer = new ByteArrayOutputStream();
    /**
     * True after a start byte until its end byte; bytes seen while it is false are dropped.
     */
    boolean inFrame = false;

    /**
     * Taken from byte 7 of a connect request payload; only the value 4 makes acquireWakeLock and
     * releaseWakeLock act. Set back to 0 on disconnect.
     */
    int connectedModel = 0;

    public BluetoothAdapter bluetoothAdapter = null;
    private ServerAcceptThread serverThread = null;
    private ClientConnectThread clientThread = null;
    private ConnectedThread connectedThread = null;

    /**
     * ENABLE lets the next outgoing payload go out at once; sendFrame switches it to RETRY, and an
     * ack with a new area id switches it back to ENABLE.
     */
    private FlameSendState flameSendState = FlameSendState.FLAME_SEND_STS_ENABLE;
    /**
     * Sequence number stamped on each outgoing frame; it takes the area id of every ack that
     * differs from it, and resetSequence sets it to 0.
     */
    private byte sendSeqNum = 0;
    /**
     * Area id of the last accepted data frame. The value -1 means none yet, so the first data
     * frame after a reset is accepted whatever its id.
     */
    private byte recvSeqNum = -1;

    /**
     * Shared by ServerAcceptThread, which creates it lazily, by its cancel, by onBluetoothOff and
     * by onDestroy; when null, the next accept creates a fresh listening socket.
     */
    private BluetoothServerSocket serverSocket = null;

    private FrameParser frameParser = new FrameParser();

    private enum SppServiceState {
        SPP_BT_SERVICE_STS_ENABLE,
        SPP_BT_SERVICE_STS_DISABLE,
    }

    private enum SppConnectState {
        SPP_BT_CONNECT_STS_ENABLE,
        SPP_BT_CONNECT_STS_DISABLE,
    }

    private enum TandemConnectState {
        TANDEMSPP_BT_CONNECT_STS_ENABLE,
        TANDEMSPP_BT_CONNECT_STS_DISABLE,
    }

    /**
     * getState reports connected (0) only when both this and tandemConnectState below are ENABLE.
     */
    private SppServiceState sppServiceState = SppServiceState.SPP_BT_SERVICE_STS_DISABLE;
    private SppConnectState sppConnectState = SppConnectState.SPP_BT_CONNECT_STS_DISABLE;
    private TandemConnectState tandemConnectState = TandemConnectState.TANDEMSPP_BT_CONNECT_STS_DISABLE;
    private static enum SppBtEnableState {
        SPP_BT_ENABLE_STS_ON,
        SPP_BT_ENABLE_STS_OFF,
    }
    /**
     * Mirrors adapter power; most binder calls check it first and post message 7 instead of acting
     * when it is OFF.
     */
    SppBtEnableState btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_OFF;

    /**
     * Stays true until the first outgoing payload starting 0x10 0x02 0x01 after a connect, which
     * triggers sendClockInfo; onCreate and disconnect set it back to true.
     */
    private boolean clockPending = true;
    String deviceName;
    public enum FlameSendState {
        FLAME_SEND_STS_ENABLE,
        FLAME_SEND_STS_RETRY_START,
        FLAME_SEND_STS_RETRY,
    }

    /**
     * Runs on the main thread. It handles adapter power changes, the dump toggle, and a payload
     * given as a hex string in an intent extra.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to STATE_OFF, so it takes the power-off path.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {
                    btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_ON;
                    AppLog.error("SPP_SERVICE_DEB", "BT_ON!!!!");
                    onBluetoothOn();
                } else if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    AppLog.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
                    btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_OFF;
                    onBluetoothOff();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // Adapter connection state changes need no handling here.
            } else if(action.equals("com.draratro.evc.app.launcher.payload.dump")) {
                payloadDump = !payloadDump;
            } else if (action.equals("com.draratro.evc.app.launcher.action.payload")) {
                String str = intent.getStringExtra("payload_data");

                // Each byte needs two hex digits, so odd lengths are rejected; for example, "3e01"
                // becomes the bytes 0x3e and 0x01.
                if((str.length()%2)!=0){
                    AppLog.error("SPP_SERVICE_DEB", "Input command Error.");
                } else {
                    // Parse the hex string two characters per byte
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    int i = 0;
                    while (str.length() > i) {
                        String tmp;
                        // The length check above guarantees an even length, so each step takes a
                        // full pair and advances by two.
                        try {
                            tmp = str.substring(i, i + 2);
                            i++;
                            i++;
                        } catch (java.lang.StringIndexOutOfBoundsException e) {
                            tmp = str.substring(i, str.length());
                        }
                        os.write(Integer.parseInt(tmp, 16)&0xff);
                    }
                    AppLog.warn("SPP_SERVICE_PAYLOAD_DUMP", "TA->SP :" + HexUtils.joinHex(os.toByteArray(), " "));

                    // A leading start byte makes the data look like raw socket input: message 8
                    // sends it through frame assembly, ack and dispatch. Any other data goes to
                    // message 20, which only broadcasts it locally and writes nothing to the
                    // socket.
                    if( 0x3e == Integer.parseInt(str.substring(0,2),16)){
                        TandemSppService.this.handler.obtainMessage(
                            8, os.toByteArray().length, -1,
                            os.toByteArray()).sendToTarget();
                    } else {
                        TandemSppService.this.handler.obtainMessage(20,
                            os.toByteArray()).sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Fires on the timer thread and posts message 9 with its id, so the handler can tell whether
     * it is the latest retry timer.
     */
    private class RetryTimerTask  extends TimerTask {
        private int timerId;

        public void setTimerId(int id){
            timerId = id;
        }
        @Override
        public void run() {
            // arg1 carries the id set through setTimerId before scheduling, and case 9 compares it
            // with timerId.
            Message msg = handler.obtainMessage(9);
            msg.arg1 = timerId;
            msg.sendToTarget();
        }
    }

    /**
     * The complete built bytes of the last frame sent by sendFrame, including its sequence number,
     * so a retry resends them byte for byte.
     */
    ByteArrayOutputStream lastSentFrame;

    /**
     * Daemon timer (super(true)) whose tasks get increasing ids from 0 to 30000, wrapping back to
     * 0 after 30000.
     */
    private class SequencedTimer extends Timer {
        private static final int MAX_ID = 30000;
        private int sequence = 0;

        public SequencedTimer() {
            super(true);
        }

        /**
         * The id is stored in the task before scheduling so that run() reports it. If schedule
         * throws IllegalStateException, the method returns -1 and the sequence does not advance.
         */
        public int scheduleRetry(RetryTimerTask task, long delay) {
            int id = -1;
            try {
                task.setTimerId(sequence);
                schedule(task, delay);
                id = sequence;
                sequence++;
                if(sequence > MAX_ID) {
                    sequence = 0;
                }
            }
            catch (IllegalStateException e) {
            }
            return id;
        }
    }

    /**
     * FIFO of payloads waiting for the ack of the frame in flight; one is sent per fresh ack, and
     * the list is cleared when a ConnectedThread starts.
     */
    ArrayList<byte[]> pendingFrames = new ArrayList<byte[]>();
    /**
     * Remote callbacks; each broadcast helper below brackets its loop with beginBroadcast and
     * finishBroadcast, as RemoteCallbackList requires.
     */
    final RemoteCallbackList<ITandemSppCallback> callbacks = new RemoteCallbackList<ITandemSppCallback>();
    /**
     * Binder calls arrive on binder threads. setConfig therefore posts to the handler, so that
     * sending stays ordered with frame handling on the main thread.
     */
    private ITandemSppService.TandemSppServiceStub binder = new ITandemSppService.TandemSppServiceStub() {

        @Override
        public void setConfig(Payload payload) {
            if(btEnableState == SppBtEnableState.SPP_BT_ENABLE_STS_OFF){
                AppLog.debug("SPP_SERVICE_DEB", "SendCommand BulueTooth OFF");
                TandemSppService.this.handler.obtainMessage(7).sendToTarget();
            } else if(sppConnectState == SppConnectState.SPP_BT_CONNECT_STS_DISABLE){
                AppLog.debug("SPP_SERVICE_DEB", "Disconnect Don't Call SendCommand");
            } else {
                byte[] data = payload.getData();
                // Copies exactly getLength() bytes, so the queued array has the payload's length
                // even if the backing array is longer.
                byte[] datacopy = new byte[payload.getLength()];
                for (int i = 0; i < payload.getLength(); i++) {
                    datacopy[i] = data[i];
                }
                // Message 10 carries the length in arg1 and the copy in obj.
                TandemSppService.this.handler.obtainMessage(10,
                    payload.getLength(), -1, datacopy).sendToTarget();
            }
        }

        @Override
        public void registerCallback(ITandemSppCallback callback) {
            AppLog.debug("SPP_SERVICE_DEB", "Call registerCallback");
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void setDeviceAddress(String address) {
            if(btEnableState == SppBtEnableState.SPP_BT_ENABLE_STS_OFF){
                AppLog.debug("SPP_SERVICE_DEB", "BulueTooth OFF");
                TandemSppService.this.handler.obtainMessage(7).sendToTarget();
            } else {
                AppLog.debug("SPP_SERVICE_DEB", "Call ConnectBluetoothDevice" + address);
                // connectDevice runs right here on the binder thread, not through the handler.
                TandemSppService.this.connectDevice(address);
            }
        }

        @Override
        public void unregisterCallback(ITandemSppCallback callback) {
            AppLog.debug("SPP_SERVICE_DEB", "Call unregisterCallback");
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void connect() {
            AppLog.debug("SPP_SERVICE_DEB", "Call StartSppServer");
            if (btEnableState == SppBtEnableState.SPP_BT_ENABLE_STS_OFF) {
                AppLog.debug("SPP_SERVICE_DEB", "BulueTooth OFF");
                TandemSppService.this.handler.obtainMessage(7).sendToTarget();
                return;
            }
            // onUnbind sets the service state to DISABLE, so after the last unbind connect only
            // logs until onCreate runs again.
            if (TandemSppService.this.sppServiceState == SppServiceState.SPP_BT_SERVICE_STS_ENABLE) {
                startServerAccept();
            } else {
                AppLog.debug("SPP_SERVICE_DEB", "Dont Start Service");
            }
        }

        @Override
        public void release() {
            AppLog.debug("SPP_SERVICE_DEB", "Call DisconnectBluetoothDevice");
            if (btEnableState == SppBtEnableState.SPP_BT_ENABLE_STS_OFF) {
                AppLog.debug("SPP_SERVICE_DEB", "BulueTooth OFF");
                TandemSppService.this.handler.obtainMessage(7).sendToTarget();
                return;
            }
            // Closing the connected socket makes its reader fail, and that thread then posts
            // message 6, which clears the connection state.
            if (connectedThread != null) {
                connectedThread.cancel();
            }
        }

        @Override
        public void disconnect() {
            AppLog.debug("SPP_SERVICE_DEB", "Call StopSppServer");
            if (btEnableState == SppBtEnableState.SPP_BT_ENABLE_STS_OFF) {
                AppLog.debug("SPP_SERVICE_DEB", "BulueTooth OFF");
                TandemSppService.this.handler.obtainMessage(7).sendToTarget();
                return;
            }
            if (TandemSppService.this.sppServiceState == SppServiceState.SPP_BT_SERVICE_STS_ENABLE) {
                stopServerAccept();
            } else {
                AppLog.debug("SPP_SERVICE_DEB", "Dont Start Service");
            }
        }

        @Override
        public String getDeviceName() {
            if(btEnableState == SppBtEnableState.SPP_BT_ENABLE_STS_OFF){
                AppLog.debug("SPP_SERVICE_DEB", "BulueTooth OFF");
                return "";
            }
            if (deviceName == null) {
                deviceName = "";
            }
            return deviceName;
        }

        @Override
        public int getState() {
            // Returns 0 only when a socket is open and a connect request with an accepted version
            // has arrived; otherwise it returns 1.
            if (sppConnectState == SppConnectState.SPP_BT_CONNECT_STS_ENABLE && tandemConnectState == TandemConnectState.TANDEMSPP_BT_CONNECT_STS_ENABLE) {
                return 0;
            }
            return 1;
        }
    };

    /**
     * Handler on the main thread that serializes all link events. Messages 0, 1 and 2 are accept
     * start, end and error. Messages 3, 4 and 7 are client connect start, end and failure (7 is
     * also posted when Bluetooth is off). Message 5 is connected and 6 is disconnected. Message 8
     * is received bytes, 9 is a retry timer, 10 is an outgoing payload and 20 is a local payload.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    AppLog.debug("SPP_SERVICE_DEB", "ClientSocket Connect Start");
                    broadcastStatus(3);
                    break;
                case 0:
                    AppLog.debug("SPP_SERVICE_DEB", "ServerSocket Accept start");
                    broadcastTimeout(0);
                    return;
                case 1:
                    AppLog.debug("SPP_SERVICE_DEB", "ServerSocket Accept end");
                    broadcastTimeout(1);
                    return;
                case 2:
                    AppLog.debug("SPP_SERVICE_DEB", "ServerSocket Accept ErrorEnd");
                    broadcastTimeout(2);
                    return;
                case 7:
                    AppLog.debug("SPP_SERVICE_DEB", "ClientSocket Connect ErrorEnd");
                    broadcastStatus(5);
                    // Re-reads the adapter state; if it is on, onBluetoothOn cancels leftover
                    // threads and starts listening again.
                    updateBluetoothState();
                    break;
                case 4:
                    AppLog.debug("SPP_SERVICE_DEB", "ClientSocket Connect end");
                    broadcastStatus(4);
                    break;
                case 5:
                    sppConnectState = SppConnectState.SPP_BT_CONNECT_STS_ENABLE;
                    AppLog.debug("SPP_SERVICE_DEB", "Spp Connect");
                    // Each new link starts the sequence numbers again: 0 for sending, none yet for
                    // receiving.
                    resetSequence();

                    Bundle extra = msg.getData();
                    deviceName = extra.getString("MESSAGE_CONNECT");
                    broadcastAck(9);
                    break;
                case 6:
                    // Must run before connectedModel is cleared below, because releaseWakeLock
                    // only acts while the model is 4.
                    releaseWakeLock();
                    clockPending = true;
                    sppConnectState = SppConnectState.SPP_BT_CONNECT_STS_DISABLE;
                    tandemConnectState = TandemConnectState.TANDEMSPP_BT_CONNECT_STS_DISABLE;
                    AppLog.debug("SPP_SERVICE_DEB", "Spp DisConnect");
                    String str = msg.getData().getString("MESSAGE_DISCONNECT");
                    broadcastMessage(7, str);
                    // With no connected thread, sendFrame and sendAckFrame return false instead of
                    // writing.
                    connectedThread = null;
                    rxBuffer.reset();
                    deviceName = "";
                    connectedModel = 0;
                    // If the adapter is still on, this restarts listening for the next connection.
                    updateBluetoothState();
                    break;
                case 8:
                    // Only the first arg1 bytes of the posted array are used.
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    data.write((byte[]) msg.obj, 0, msg.arg1);

                    Frame frame;
                    int size = msg.arg1;
                    byte[] buf = data.toByteArray();
                    // Collect bytes between the start byte (0x3e) and the end byte (0x3c) into a frame
                    for (int i = 0; i < size; i++) {
                        byte c = buf[i];
                        // 62 is the start byte 0x3e; it begins a frame and is kept as part of it.
                        if (c == 62) {
                            inFrame = true;

                            rxBuffer.write(c);

                        } else if (c == 60) {
                            if (!inFrame){
                                AppLog.warn("SPP_SERVICE_DEB","data is END_BYTE ... yet START_BYTE");
                               continue;
                            }
                            inFrame = false;

                            rxBuffer.write(c);

                            // The frame is copied out so that rxBuffer can be reset before
                            // parsing.
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            os.write(rxBuffer.toByteArray(), 0, rxBuffer.size());
                            rxBuffer.reset();

                            frame = frameParser.parse(os);
                            if (frame == null) {
                                AppLog.debug("SPP_SERVICE_DEB","CommandFrame Error");
                                // Leaves the byte loop, so the remaining bytes of this read are
                                // not examined.
                                break;
                            }
                            // Ack frame: an area id different from sendSeqNum confirms the frame
                            // in flight. That id becomes the new sendSeqNum, sending is enabled
                            // again, and the oldest queued payload goes out with it. For example,
                            // after sending with 0, an ack with id 1 makes the next frame carry 1.
                            if (frame.isOn()) {
                                if (sendSeqNum != frame.getAreaId()){
                                    sendSeqNum = (byte)frame.getAreaId();
                                    flameSendState = FlameSendState.FLAME_SEND_STS_ENABLE;
                                    if(!pendingFrames.isEmpty()){
                                        AppLog.debug("SPP_SERVICE_DEB","send Que data!!");
                                        byte[] tmpData;
                                        int tmpDataLen;
                                        tmpData = pendingFrames.get(0);
                                        tmpDataLen = tmpData.length;
                                        AppLog.debug("SPP_SERVICE_DEB","send Que data!! 01 size=" + tmpDataLen);
                                        AppLog.debug("SPP_SERVICE_DEB", "Call SendCommand=0x" + HexUtils.toHexString(tmpData[0]) + " SendSequenceNum=" + sendSeqNum);
                                        sendFrame(tmpData, tmpDataLen, sendSeqNum);
                                        pendingFrames.remove(0);
                                    }
                                } else {
                                    AppLog.debug("SPP_SERVICE_DEB","Ack Command SequenceNum NG");
                                }

                            } else if(frame.isOff()) {
                                // A data frame with the same id as the last accepted one is
                                // treated as a repeat: it is neither acked nor dispatched.
                                if (recvSeqNum == frame.getAreaId() && recvSeqNum != -1) {
                                    AppLog.debug("SPP_SERVICE_DEB","Data Command SequenceNum NG");
                                } else {
                                    recvSeqNum = (byte)frame.getAreaId();
                                    FrameBuilder ackBuilder = new FrameBuilder();
                                    // Ack mode is 1 when the frame's area id is 0 and 0 otherwise;
                                    // for example, area id 0 gives mode 1.
                                    int ackMode = frame.getAreaId() == 0 ? 1 : 0;
                                    ByteArrayOutputStream ackOs = ackBuilder.buildShortFrame((byte)ackMode);
                                    byte[] ackByte = ackOs.toByteArray();
                                    int len = ackByte.length;
                                    // Acks go through sendAckFrame, so they leave lastSentFrame,
                                    // the retry timer and flameSendState untouched.
                                    TandemSppService.this.sendAckFrame(ackByte, len);

                                    if (payloadDump) {
                                        AppLog.debug("SPP_SERVICE_PAYLOAD_DUMP","HU->SP :" + HexUtils.joinHexFrom(frame.getPayload().toByteArray(), " ", 4));
                                    }

                                    Intent intent;
                                    switch (frame.getCommand()) {
                                        case P_COMMAND_CONNECT_REQ:
                                            byte[] bArr = frame.getPayload().toByteArray();
                                            // Bytes 5 to 7 of the connect request payload are
                                            // read: 5 and 6 for the version check, 7 for the
                                            // model.
                                            connectedModel = bArr[7];
                                            AppLog.debug("SPP_SERVICE_DEB","Connected model: " + connectedModel);

                                            // Runs before the version check, so a model-4 peer
                                            // wakes the screen even when its version is rejected.
                                            acquireWakeLock();

                                            // Because && binds tighter than ||, this accepts byte
                                            // 5 equal to 16 or 32, each with byte 6 equal to 0.
                                            if (16 == bArr[5] && 0 == bArr[6]
                                                || 32 == bArr[5] && 0 == bArr[6]){
                                                // The accept broadcast and onMessage(6) fire only on
                                                // the first accepted connect request of a link;
                                                // later ones just forward their payload.
                                                if (tandemConnectState == TandemConnectState.TANDEMSPP_BT_CONNECT_STS_DISABLE) {
                                                    tandemConnectState = TandemConnectState.TANDEMSPP_BT_CONNECT_STS_ENABLE;
                                                    AppLog.error("SPP_SERVICE_DEB", "sendBroadcast TANDEM_SPP_ACCEPT!!");
                                                    intent = new Intent("com.draratro.evc.app.launcher.service.spp_accept_connect");
                                                    intent.setComponent(new ComponentName("com.draratro.evc.app.launcher", "com.draratro.evc.app.launcher.TandemSppConnectBroadcastReceiver"));
                                                    sendBroadcast(intent.putExtra("com.draratro.evc.app.launcher.source", frame.getPayload().toByteArray()));

                                                    TandemSppService.this.broadcastMessage(6, deviceName);
                                                }
                                                broadcastPayload(frame);
                                            } else {
                                                Toast.makeText(getApplicationContext(), AppResourceIds.StringIds.TandemLinkVersionError, Toast.LENGTH_SHORT).show();
                                                AppLog.debug("SPP_SERVICE_DEB", getString(AppResourceIds.StringIds.TandemLinkVersionError));
                                                try{
                                                    // Called directly on the local stub, which closes
                                                    // the link; message 6 follows from the reader
                                                    // thread.
                                                    binder.release();
                                                } catch (RemoteException e) {
                                                }
                                                resetSequence();
                                            }
                                            break;
                                        // On/off requests go only to the explicit receiver
                                        // component, never to the binder callbacks.
                                        case P_COMMAND_LAUNCHER_ONOFF_REQ:
                                            intent = new Intent("com.draratro.evc.app.launcher.service.spp_accept_connect");
                                            intent.setComponent(new ComponentName("com.draratro.evc.app.launcher", "com.draratro.evc.app.launcher.TandemSppConnectBroadcastReceiver"));
                                            sendBroadcast(intent.putExtra("com.draratro.evc.app.launcher.source", frame.getPayload().toByteArray()));
                                            break;
                                        default:
                                            broadcastPayload(frame);
                                            break;
                                    }
                                }
                            } else {
                                AppLog.debug("SPP_SERVICE_DEB","Unknown CommandFrameType");
                            }

                        } else {
                            if (inFrame) {
                                rxBuffer.write(c);
                            }
                        }
                    }
                    break;
                case 10:
                    byte[] writeBuf = (byte[]) (byte[]) msg.obj;
                    int writelen = 0;
                    if (writeBuf == null) {
                        AppLog.debug("SPP_SERVICE_DEB", "Call SendCommand Data null");
                        return;
                    }
                    writelen = msg.arg1;
                    // Only one frame is in flight at a time; while waiting for an ack, payloads
                    // queue in order.
                    if (flameSendState == FlameSendState.FLAME_SEND_STS_ENABLE) {
                        sendFrame(writeBuf, writelen, sendSeqNum);
                    } else {
                        AppLog.debug("SPP_SERVICE_DEB", " SendFlame Now Ack Wait");
                        pendingFrames.add(writeBuf);
                    }
                    // If the triggering payload was queued, the clock frame also queues behind it,
                    // so the order on the wire is the same.
                    if (clockPending && (writeBuf[0] == 0x10) && (writeBuf[1] == 0x02) && (writeBuf[2] == 0x01)) {
                        sendClockInfo();
                        clockPending = false;
                    }
                    break;
                // Wraps the local payload with length argument 2 and sequence 0, parses it back,
                // and broadcasts the payload to callbacks; nothing is written to the socket.
                case 20:
                    byte[] buf1 = (byte[]) (byte[]) msg.obj;
                    FrameBuilder frameCreate = new FrameBuilder();
                    frameCreate.buildFrame(buf1,2,(byte)0);
                    byte[] allbytes = frameCreate.getBytes();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(allbytes,0,allbytes.length);
                    Frame frame1 = frameParser.parse(os);
                    broadcastPayload(frame1);
                    break;
                case 9:
                    // After an ack the state is ENABLE, so timer messages that fire late do
                    // nothing.
                    if(flameSendState==FlameSendState.FLAME_SEND_STS_RETRY){
                        // Only the most recently scheduled timer counts. retryCount 0 to 10 allows
                        // 11 resends, each 750 ms apart. With a send at 0 ms, the timer at 9000 ms
                        // finds the count at 11 and cancels the link instead.
                        if(timerId == msg.arg1){
                            if(retryCount <= 10){
                                AppLog.debug("SPP_SERVICE_DEB"," RetrySend!!");
                                resendFrame(lastSentFrame.toByteArray(), lastSentFrame.size());
                                retryCount++;
                            } else if(connectedThread != null){
                                connectedThread.cancel();
                            }
                        } else {
                            AppLog.debug("SPP_SERVICE_DEB","TimerID NG Discard Timer");
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Single timer for all retries; its tasks post back to the handler, so the retry logic itself
     * runs on the main thread.
     */
    private SequencedTimer timer = new SequencedTimer();
    private int timerId = 0;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set to 0 by sendFrame only; resendFrame leaves it so the limit in case 9 is reached.
     */
    private long retryCount;

    /**
     * A RemoteException from one callback is logged, and the remaining callbacks are still called.
     */
    private void broadcastTimeout(int i) {
        int N = callbacks.beginBroadcast();
        for (int j = 0; j < N; j++) {
            try {
                ((ITandemSppCallback) callbacks.getBroadcastItem(j)).onTimeout(i);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    private void broadcastMessage(int i, String str) {
        int N = callbacks.beginBroadcast();
        for (int j = 0; j < N; j++) {
            try {
                ((ITandemSppCallback) callbacks.getBroadcastItem(j)).onMessage(i, str);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Drops any open link and any pending outgoing connect, then starts listening unless an accept
     * thread already exists.
     */
    private void onBluetoothOn() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (clientThread != null) {
            clientThread.cancel();
            clientThread = null;
        }
        if (serverThread != null) {
            return;
        }
        startServerAccept();
    }

    private void broadcastStatus(int i) {
        int N = callbacks.beginBroadcast();
        for (int j = 0; j < N; j++) {
            try {
                ((ITandemSppCallback) callbacks.getBroadcastItem(j)).onStatus(i);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Closes the server socket directly only when there is no accept thread, because that thread's
     * cancel closes it otherwise.
     */
    private void onBluetoothOff() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (serverThread != null) {
            serverThread.cancel();
            serverThread = null;
        } else if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
        if (clientThread != null) {
            clientThread.cancel();
            clientThread = null;
        }
    }

    private void broadcastAck(int i) {
        int N = callbacks.beginBroadcast();
        for (int j = 0; j < N; j++) {
            try {
                ((ITandemSppCallback) callbacks.getBroadcastItem(j)).onAck(i);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * After this, the next data frame is accepted whatever its id, and outgoing frames start at 0.
     */
    private void resetSequence() {
        sendSeqNum = 0;
        recvSeqNum = -1;
    }

    /**
     * Same adapter check as onCreate, but it also starts or tears down the socket threads to
     * match.
     */
    private void updateBluetoothState() {
        if (bluetoothAdapter == null) {
            btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_OFF;
            AppLog.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
        } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_ON;
            AppLog.error("SPP_SERVICE_DEB", "BT_ON!!!!");
            onBluetoothOn();
        } else {
            btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_OFF;
            AppLog.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
            onBluetoothOff();
        }
    }

    /**
     * Removes the foreground notification 3000 ms later on the main looper, so each start command
     * shows it only briefly.
     */
    private void delayedStopForeground(){
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
            }
        }, 3000);
    }

    /**
     * Each field is split into tens in the high nibble and units in the low nibble; for example,
     * 13:05:09 gives 0x13, 0x05, 0x09.
     */
    private void sendClockInfo() {
        // Clock info frame: hour, minute and second in BCD
        byte[] clockBuilder = new byte[4];
        clockBuilder[0] = 0x01;
        Calendar cal = Calendar.getInstance();
        clockBuilder[1] = (byte) (((((cal.get(Calendar.HOUR_OF_DAY) / 10) << 4) & 0xF0) + (((cal.get(Calendar.HOUR_OF_DAY) % 10) << 0) & 0x0F)) & 0xFF);
        clockBuilder[2] = (byte) (((((cal.get(Calendar.MINUTE) / 10) << 4) & 0xF0) + (((cal.get(Calendar.MINUTE) % 10) << 0) & 0x0F)) & 0xFF);
        clockBuilder[3] = (byte) (((((cal.get(Calendar.SECOND) / 10) << 4) & 0xF0) + (((cal.get(Calendar.SECOND) % 10) << 0) & 0x0F)) & 0xFF);

        // Same send-or-queue rule as message 10, so the clock frame waits its turn behind any
        // frame in flight.
        if (flameSendState == FlameSendState.FLAME_SEND_STS_ENABLE) {
            sendFrame(clockBuilder, clockBuilder.length, sendSeqNum);
        } else {
            AppLog.debug("SPP_SERVICE_DEB", " SendFlame Now Ack Wait@ClockInfo");
            pendingFrames.add(clockBuilder);
        }
    }

    /**
     * At most one accept thread runs; nothing starts when the adapter is missing or disabled.
     */
    private void startServerAccept() {
        AppLog.debug("SPP_SERVICE_DEB", "StartServerAccept");
        if (serverThread != null) {
            AppLog.debug("SPP_SERVICE_DEB", "ServerAccept alreadry start");
        } else if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                AppLog.debug("SPP_SERVICE_DEB", "Start ServerAcceptthread");
                serverThread = new ServerAcceptThread(
                    TandemSppService.this.handler, serverSocket);
                serverThread.start();
            }
        }
    }

    private void stopServerAccept() {
        if (serverThread != null) {
            // Closing the server socket makes the blocked accept throw, so the thread posts
            // message 2 and exits.
            serverThread.cancel();
        }
    }

    /**
     * Any earlier lock is released before a new one is made, so repeated connect requests do not
     * stack locks. The flags turn the screen on bright and keep it on briefly after release. The
     * lock has no timeout, so it is held until releaseWakeLock.
     */
    private void acquireWakeLock() {
        if (connectedModel == 4) {
            AppLog.debug("SPP_SERVICE_DEB", "Enable wakeupScreen");
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (wakeLock != null) {
                wakeLock.release();
            }
            wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ON_AFTER_RELEASE, "TandemWakeLock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } else {
            AppLog.debug("SPP_SERVICE_DEB", "Not model Kossy (" + connectedModel + ")");
        }
    }

    /**
     * Matches acquireWakeLock by acting only for model 4, and clears the field so the next acquire
     * starts fresh.
     */
    private void releaseWakeLock() {
        if (connectedModel == 4) {
            AppLog.debug("SPP_SERVICE_DEB", "Disable wakeupScreen");
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }
        }
    }

    /**
     * Hook called once a socket has been obtained; it currently has an empty body.
     */
    public void onSocketReady(BluetoothSocket socket) {
    }

    /**
     * Called from the accept or client thread. Any existing link is cancelled first, so only one
     * ConnectedThread reads at a time. Clearing the client reference and the accepted server
     * reference lets later calls start new ones.
     */
    public void startConnectedThread(Handler handler, BluetoothSocket socket) {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (clientThread != null) {
            clientThread = null;
        }
        // The accept thread sets accepted before calling here, so its own reference is cleared and
        // onBluetoothOn can start listening again later.
        if (serverThread != null && serverThread.isAccepted()) {
            serverThread = null;
        }
        connectedThread = new ConnectedThread(handler, socket);
        connectedThread.start();
    }

    /**
     * Copies the frame payload into one Payload object that all callbacks receive.
     */
    void broadcastPayload(Frame frame) {
        Payload config = new Payload();
        ByteArrayOutputStream baos = frame.getPayload();
        config.setData(baos.toByteArray(), baos.size());

        int N = callbacks.beginBroadcast();
        for (int j = 0; j < N; j++) {
            try {
                callbacks.getBroadcastItem(j).onPayload(config);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Runs on the calling binder thread; getRemoteDevice throws IllegalArgumentException for a
     * malformed address.
     */
    public void connectDevice(String address) {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (serverThread != null && serverThread.isAccepted()) {
            serverThread = null;
        }
        if (clientThread != null) {
            clientThread = null;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        clientThread = new ClientConnectThread(handler, device);
        clientThread.start();
    }

    /**
     * Writes the bytes as given, with no framing, sequence or retry bookkeeping.
     */
    public boolean sendAckFrame(byte[] data, int len) {
        if (connectedThread != null) {
            connectedThread.write(data);
            return true;
        }
        AppLog.debug("SPP_SERVICE_DEB", " SendAckFlame No Connected");
        return false;
    }

    /**
     * Order matters here: the frame is built and remembered, then written, then the state moves to
     * RETRY and a 750 ms timer is armed. The retry count is reset for this new frame.
     */
    public boolean sendFrame(byte[] data, int len, byte sendSequenceNum) {
        if (connectedThread != null) {
            lastSentFrame = new ByteArrayOutputStream();

            FrameBuilder frame = new FrameBuilder();
            frame.buildFrame(data, len, sendSequenceNum);
            byte[] allbyte = frame.getBytes();
            try {
                lastSentFrame.write(allbyte);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (payloadDump) {
                AppLog.info("SPP_SERVICE_PAYLOAD_DUMP","HU<-SP :" + HexUtils.joinHex(data, " "));
            }
            connectedThread.write(allbyte);
            flameSendState = FlameSendState.FLAME_SEND_STS_RETRY;
            timerId = timer.scheduleRetry(new RetryTimerTask(), 750);
            retryCount=0;
            return true;
        }
        AppLog.debug("SPP_SERVICE_DEB", " SendFlame No Connected");
        return false;
    }

    /**
     * Writes already-framed bytes and rearms the timer with a new id, so older timers are
     * discarded in case 9.
     */
    public boolean resendFrame(byte[] data, int len) {
        if (connectedThread != null) {
            connectedThread.write(data);
            timerId = timer.scheduleRetry(new RetryTimerTask(), 750);
            return true;
        }
        AppLog.debug("SPP_SERVICE_DEB", " SendFlame No Connected");
        return false;
    }

    /**
     * Posts message 0 at start, 1 after handing off an accepted socket, and 2 when accept fails or
     * is cancelled. The loop repeats only if accept returns null.
     */
    private class ServerAcceptThread extends Thread {

        private final Handler handler;
        private boolean accepted = false;

        public ServerAcceptThread(Handler h, BluetoothServerSocket socket) {
            handler = h;
        }

        /**
         * Synchronized because startConnectedThread and connectDevice read this flag while this
         * thread sets it.
         */
        public boolean isAccepted() {
            boolean result;
            synchronized (this) {
                result = accepted;
            }
            return result;
        }

        @Override
        public void run() {
            handler.obtainMessage(0, 0, 0).sendToTarget();

            while (true) {
                BluetoothSocket socket;
                try {
                    if (serverSocket == null) {
                        AppLog.debug("SPP_SERVICE_DEB", "Create Serversocket");
                        // Created on first run or after a cancel or power-off has set the field to
                        // null.
                        serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("TEST SPP", SPP_UUID);
                    }
                    AppLog.debug("SPP_SERVICE_DEB", "ServerSocket accept");
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    AppLog.debug("SPP_SERVICE_DEB", "ServerSocket accept error");
                    handler.obtainMessage(2, 0, 0).sendToTarget();
                    AppLog.debug("SPP_SERVICE_DEB", "ExitServerConnectThread");
                    return;
                }

                // Set before startConnectedThread so that it sees the thread as accepted and
                // clears serverThread.
                synchronized (this) {
                    accepted = true;
                }
                if (socket != null) {
                    onSocketReady(socket);
                    startConnectedThread(handler, socket);
                    // After one accepted connection the thread ends; listening resumes only
                    // through startServerAccept, for example via message 6 and
                    // updateBluetoothState.
                    break;
                }
            }

            handler.obtainMessage(1, 0, 0).sendToTarget();
        }

        /**
         * Nulls the shared field after closing, so the next accept thread creates a new listening
         * socket.
         */
        public void cancel() {
            AppLog.debug("SPP_SERVICE_DEB", "ServerAccept cancel");
            if (serverSocket == null) {
                AppLog.warn("SPP_SERVICE_DEB", "ServerAccept cancel error : BluetoothServerSocket is null");
                return;
            }
            try {
                serverSocket.close();
                serverSocket = null;
                AppLog.debug("SPP_SERVICE_DEB", "ServerAccept cancel end");
            } catch (IOException e) {
                AppLog.warn("SPP_SERVICE_DEB", "ServerAccept cancel error : IOException");
            }
        }
    }

    private class ClientConnectThread extends Thread {

        private final BluetoothSocket socket;
        private final Handler handler;
        boolean cancelled = false;

        /**
         * If socket creation fails, the socket field stays null.
         */
        public ClientConnectThread(Handler h, BluetoothDevice device) {
            BluetoothSocket s = null;
            handler = h;
            try {
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                AppLog.debug("SPP_SERVICE_DEB", "ClientConnectThread createRfcommSocketToServiceRecord Error");
            }
            socket = s;
        }

        @Override
        public void run() {
            handler.obtainMessage(3).sendToTarget();
            // Stops device discovery before connecting, since discovery running at the same time
            // slows RFCOMM connection setup.
            bluetoothAdapter.cancelDiscovery();
            try {
                socket.connect();
            } catch (IOException e) {
                // Message 4 is posted on failure as well, before the failure is handled.
                handler.obtainMessage(4).sendToTarget();
                // Unless cancel was called, the socket is closed and message 7 reports the failure
                // and re-reads the adapter state.
                if (!cancelled) {
                    try {
                        socket.close();
                        AppLog.debug("SPP_SERVICE_DEB", "ClientConnectThread SocketClose");
                    } catch (IOException inner) {
                    }
                    handler.obtainMessage(7).sendToTarget();
                    return;
                }
            }
            // On success the socket is handed to a new ConnectedThread, which posts message 5.
            startConnectedThread(handler, socket);
            handler.obtainMessage(4).sendToTarget();
            onSocketReady(socket);
            AppLog.debug("SPP_SERVICE_DEB", "ClientConnectThread exit");
        }

        public void cancel() {
            AppLog.debug("SPP_SERVICE_DEB", "ClientConnectThread close()");
            try {
                cancelled = true;
                socket.close();
                AppLog.debug("SPP_SERVICE_DEB", "ClientConnectThread SocketClose");
            } catch (IOException e) {
            }
        }
    }

    /**
     * On start it resets send state and the queue, then posts message 5 with the peer address. It
     * reads up to 1024 bytes per call and posts each chunk as message 8. When a read fails, it
     * posts message 6.
     */
    private class ConnectedThread extends Thread {

        private final BluetoothSocket socket;
        private final InputStream input;
        private final OutputStream output;
        private final Handler handler;
        boolean cancelled = false;

        public ConnectedThread(Handler h, BluetoothSocket s) {
            InputStream i = null;
            OutputStream o = null;
            socket = s;
            handler = h;
            try {
                i = s.getInputStream();
            } catch (IOException e) {
            }
            try {
                o = s.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            input = i;
            output = o;
        }

        @Override
        public void run() {
            bluetoothAdapter.cancelDiscovery();
            byte[] buffer = new byte[1024];
            // A new link starts with nothing in flight and no queued payloads from the previous
            // one.
            flameSendState = FlameSendState.FLAME_SEND_STS_ENABLE;
            pendingFrames.clear();
            Message statusMsg = handler.obtainMessage(5);
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE_CONNECT", socket.getRemoteDevice().getAddress());
            statusMsg.setData(bundle);
            handler.sendMessage(statusMsg);
            while (true) {
                try {
                    int len = input.read(buffer);
                    // The bytes are copied so the shared 1024-byte buffer can be reused by the
                    // next read while the handler still holds this chunk.
                    byte[] buf2 = new byte[len];

                    for (int i = 0; i < len; i++) {
                        buf2[i] = buffer[i];
                    }
                    handler.obtainMessage(8, len, -1, buf2).sendToTarget();
                } catch (IOException e) {
                    break;
                }
            }
            // After cancel() the socket is already closed, so it is closed here only when the read
            // failed on its own.
            if (!cancelled) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            // Message 6 carries the peer address, and the handler passes it to callbacks through
            // onMessage(7, ...).
            Message msg = handler.obtainMessage(6);
            Bundle b = new Bundle();
            b.putString("MESSAGE_DISCONNECT", socket.getRemoteDevice().getAddress());
            msg.setData(b);
            handler.sendMessage(msg);
            AppLog.debug("SPP_SERVICE_DEB", "ReadThread exit");
        }

        /**
         * Write errors are ignored here; a broken link shows up when the read in run() fails.
         */
        public void write(byte[] buffer) {
            if (!cancelled) {
                try {
                    output.write(buffer);
                } catch (IOException e) {
                }
            }
        }

        /**
         * Closing the streams and socket makes the blocked read throw, which ends run() and posts
         * message 6.
         */
        public void cancel() {
            cancelled = true;
            try {
                AppLog.debug("SPP_SERVICE_DEB", "ConnectedThread close()");

                input.close();
                output.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.debug("SPP_SERVICE_DEB", "ConnectedThread Cancel req");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.debug("SPP_SERVICE_DEB", "onBind");
        // Every client gets the same stub.
        return binder;
    }

    /**
     * Logging is set up first and foreground starts at once. The adapter state is read here but no
     * thread is started; listening begins via onStartCommand or the binder connect call.
     */
    @Override
    public void onCreate() {
        AppLog.initLogging(getApplicationContext());
        super.onCreate();
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(AppResourceIds.DrawableIds.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_id");
        } else {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        startForeground(1, builder.build());
        AppLog.debug("SPP_SERVICE_DEB", "onCreate");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_OFF;
            AppLog.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
        } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_ON;
            AppLog.error("SPP_SERVICE_DEB", "BT_ON!!!!");
        } else {
            btEnableState = SppBtEnableState.SPP_BT_ENABLE_STS_OFF;
            AppLog.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // ACTION_CONNECTION_STATE_CHANGED exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        }
        intentFilter.addAction("com.draratro.evc.app.launcher.payload.dump");
        intentFilter.addAction("com.draratro.evc.app.launcher.action.payload");
        // From API 33 a runtime receiver must declare export; exported, it also accepts the dump
        // and payload actions from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(stateReceiver, intentFilter);
        }

        // Enables the binder's connect and disconnect calls until onUnbind.
        sppServiceState = SppServiceState.SPP_BT_SERVICE_STS_ENABLE;
        sppConnectState = SppConnectState.SPP_BT_CONNECT_STS_DISABLE;
        clockPending = true;
        serverThread = null;
        clientThread = null;
        connectedThread = null;
        resetSequence();
    }

    @Override
    public void onDestroy() {
        // Unregistered first so that adapter broadcasts cannot restart threads during teardown.
        unregisterReceiver(stateReceiver);

        stopForeground(true);
        AppLog.debug("SPP_SERVICE_DEB", "onDestroy");
        if (serverThread != null) {
            serverThread.cancel();
        } else if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (clientThread != null) {
            clientThread.cancel();
        }
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        serverThread = null;
        clientThread = null;
        connectedThread = null;
        bluetoothAdapter = null;
        serverSocket = null;
        // Unregisters all callbacks and makes later broadcasts reach none.
        callbacks.kill();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppLog.debug("SPP_SERVICE_DEB", "onStart");
        super.onStart(intent, startId);
    }

    /**
     * Enters foreground on every start and schedules its removal after 3 s. While connected it
     * skips updateBluetoothState, whose onBluetoothOn would cancel the live link.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("SPP_SERVICE_DEB", "onStartCommand");
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(AppResourceIds.DrawableIds.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_id");
        } else {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        startForeground(1, builder.build());
        if(bluetoothAdapter == null){
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(sppConnectState == SppConnectState.SPP_BT_CONNECT_STS_ENABLE){
            delayedStopForeground();
            return super.onStartCommand(intent, flags, startId);
        }
        updateBluetoothState();
        delayedStopForeground();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.debug("SPP_SERVICE_DEB", "onUnbind");
        // Makes later binder connect and disconnect calls only log.
        sppServiceState = SppServiceState.SPP_BT_SERVICE_STS_DISABLE;
        return super.onUnbind(intent);
    }

}
